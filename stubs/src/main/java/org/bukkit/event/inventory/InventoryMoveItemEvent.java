// Stand-in for Bukkit's InventoryMoveItemEvent: an item moved from one inventory to another, such
// as by a hopper; the initiator is the source or the destination.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private final ItemStack item;
    private final Inventory destination;
    private final boolean didSourceInitiate;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean didSourceInitiate) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getInitiator() {
        return didSourceInitiate ? source : destination;
    }

    public ItemStack getItem() {
        return item;
    }
}
