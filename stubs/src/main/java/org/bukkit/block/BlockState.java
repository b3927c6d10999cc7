// Stand-in for Bukkit's BlockState: a snapshot of a block, written back by update().
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    protected final Block block;
    private final Material type;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Material getType() {
        return type;
    }

    public Block getBlock() {
        return block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public boolean update() {
        return update(false);
    }

    /** Without force nothing is written once the block's type has changed since the snapshot. */
    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) {
                return false;
            }
            block.setType(type);
        }
        writeBack();
        return true;
    }

    protected void writeBack() {
    }
}
