// Stand-in for the Bukkit server API: an online player, whose messages are printed as [NAME] text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
	/** What op or a permissions plug-in grants; a player has no others. */
	public final Set<String> permissions = new HashSet<>();
	private final String name;

	public Player(String name) {
		super(EntityType.PLAYER);
		this.name = name;
		// the UUID an offline-mode server gives a name, so it is the same at every join
		this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}
}
