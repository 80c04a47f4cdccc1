// Stand-in for the Bukkit server API: runs tasks on real time, at 20 ticks a second.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Runs as on the server's main thread: holds the server's lock, as console lines do. A delay below
	 * 0 counts as 0; a task that throws is logged and runs again at its next period.
	 */
	public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		executor.scheduleAtFixedRate(() -> {
			try {
				synchronized (Bukkit.getServer()) {
					task.run();
				}
			} catch (RuntimeException e) {
				Bukkit.getLogger().log(Level.WARNING, "Task threw", e);
			}
		}, Math.max(0, delay) * 50, period * 50, TimeUnit.MILLISECONDS);
	}
}
