// Stand-in for Bukkit's PlayerInventory: 36 slots, the first nine the hotbar with a held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(Player owner) {
        super(owner, 36, "Inventory");
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldItemSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setHeldItemSlot(int slot) {
        this.heldItemSlot = slot;
    }
}
