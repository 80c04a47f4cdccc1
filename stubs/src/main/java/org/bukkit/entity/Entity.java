// Stand-in for the Bukkit server API: an entity in the world.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
	protected UUID id = UUID.randomUUID();
	private final EntityType type;

	public Entity(EntityType type) {
		this.type = type;
	}

	public UUID getUniqueId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}
}
