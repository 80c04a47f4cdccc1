// Stand-in for the Bukkit server API: the materials the shipped config.yml names.
package org.bukkit;

public enum Material {
	AIR, DIRT, STONE, COAL_ORE, IRON_ORE, DIAMOND_ORE, IRON_SWORD, DIAMOND_SWORD, BOW
}
