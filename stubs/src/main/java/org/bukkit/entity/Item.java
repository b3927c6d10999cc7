// Stand-in for Bukkit's Item entity: a stack dropped into the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        super(UUID.randomUUID(), location);
        this.itemStack = itemStack;
    }

    @Override
    public String toString() {
        return "Item " + itemStack + " at " + getLocation();
    }
}
