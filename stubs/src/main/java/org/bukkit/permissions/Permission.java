// Stand-in for the Bukkit server API: a permission a plug-in registers.
package org.bukkit.permissions;

public class Permission {
	private final String name;

	public Permission(String name) {
		this.name = name;
	}
}
