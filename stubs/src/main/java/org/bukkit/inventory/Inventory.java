// Stand-in for Bukkit's Inventory: slots of live stacks; a stack whose amount fell to 0 is an empty
// slot, and addItem fills similar stacks first, then empty slots, and returns what did not fit.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    public void setItem(int index, ItemStack item) {
        // The slot keeps the caller's stack itself, so later changes to it show in the inventory;
        // Bukkit stores a copy.
        items[index] = item;
    }

    public ItemStack[] getContents() {
        for (int i = 0; i < items.length; i++) {
            getItem(i);
        }
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        // In this stub a longer array is cut to size, and a shorter one leaves later slots as they
        // were; Bukkit rejects a longer array and empties the slots past a shorter one.
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int left = stack.getAmount();
            int max = stack.getType().getMaxStackSize();
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present != null && present.isSimilar(stack) && present.getAmount() < max) {
                    int moved = Math.min(left, max - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < items.length && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = stack.clone();
                    placed.setAmount(Math.min(left, max));
                    items[slot] = placed;
                    left -= placed.getAmount();
                }
            }
            if (left > 0) {
                ItemStack leftover = stack.clone();
                leftover.setAmount(left);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }
}
