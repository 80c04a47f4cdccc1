// Stand-in for the Bukkit server API: the entity types the shipped config.yml names.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ZOMBIE, SKELETON, CREEPER
}
