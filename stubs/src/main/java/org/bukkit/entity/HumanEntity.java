// Stand-in for the Bukkit server API: an entity holding an item.
package org.bukkit.entity;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HumanEntity extends LivingEntity {
	public ItemStack itemInHand = new ItemStack(Material.AIR);

	public HumanEntity(EntityType type) {
		super(type);
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}
}
