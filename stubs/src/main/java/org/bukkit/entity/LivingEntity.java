// Stand-in for the Bukkit server API: an entity that can be killed.
package org.bukkit.entity;

public class LivingEntity extends Entity {
	/** Set by the server when a player kills this entity. */
	public Player killer;

	public LivingEntity(EntityType type) {
		super(type);
	}

	public Player getKiller() {
		return killer;
	}
}
