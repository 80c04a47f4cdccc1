// Stand-in for the Bukkit server API: the server, and a console start that does a server's part.
// Start: java -cp "stubs/target/*" org.bukkit.Server target/levelme-1.0.jar, then type lines (README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike Bukkit's Server, which is an interface, this is a class with console-line helpers added.
 * Its broadcastMessage only prints and returns nothing, where Bukkit's returns the number of
 * recipients.
 */
public class Server {
	private final File folder;
	private final Map<String, Player> players = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};
	private Set<String> commands;
	private JavaPlugin plugin;

	public Server(File folder) {
		this.folder = folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Online players only. */
	public Player getPlayer(String name) {
		// This matches the exact name in any case, whereas Bukkit's getPlayer also falls back to
		// an online player whose name starts with the text given.
		return players.get(name.toLowerCase());
	}

	public void broadcastMessage(String message) {
		System.out.println("[broadcast] " + message);
	}

	/** Sends a command plugin.yml declares to the plug-in's onCommand, with the arguments split on spaces. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		if (!commands.contains(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command");
			return false;
		}
		return plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Reads plugin.yml from the loader, creates the main class and enables it. */
	@SuppressWarnings("unchecked")
	public synchronized JavaPlugin enable(ClassLoader loader) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(folder, "plugins/" + description.get("name"));
		plugin.onEnable();
		return plugin;
	}

	/** One console line: join, perm, break, kill, as, or a console command. The server's lock stands for its main thread. */
	public synchronized void run(String line) {
		String[] words = line.split(" ");
		Player player = words.length > 1 ? getPlayer(words[1]) : null;
		switch (words[0]) {
		case "join":
			players.put(words[1].toLowerCase(), player = new Player(words[1]));
			pluginManager.callEvent(new PlayerJoinEvent(player));
			break;
		case "perm":
			player.permissions.add(words[2]);
			break;
		case "break":
			pluginManager.callEvent(new BlockBreakEvent(new Block(Material.valueOf(words[2])), player));
			break;
		case "kill":
			player.itemInHand = new ItemStack(Material.valueOf(words.length > 3 ? words[3] : "AIR"));
			LivingEntity target = getPlayer(words[2]);
			if (target == null)
				target = new LivingEntity(EntityType.valueOf(words[2]));
			target.killer = player;
			pluginManager.callEvent(new EntityDeathEvent(target));
			break;
		case "as":
			dispatchCommand(player, line.substring(line.indexOf('/') + 1));
			break;
		default:
			dispatchCommand(console, line);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		Bukkit.setServer(server);
		JavaPlugin plugin = server.enable(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				System.out.println("Error: " + e);
			}
		}
		synchronized (server) {
			plugin.onDisable();
		}
	}
}
