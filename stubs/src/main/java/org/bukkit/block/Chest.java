// Stand-in for Bukkit's Chest state: a tile state with a custom name and a 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends TileState {
    private String customName;

    public Chest(Block block) {
        super(block);
        this.customName = block.customName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public Inventory getInventory() {
        if (block.inventory == null) {
            block.inventory = new Inventory(null, 27, block.customName == null ? "Chest" : block.customName);
        }
        return block.inventory;
    }

    @Override
    protected void writeBack() {
        super.writeBack();
        block.customName = customName;
    }
}
