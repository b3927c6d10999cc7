// Stand-in for Bukkit's TileState: a block state that carries a persistent data container.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

public class TileState extends BlockState {
    private final PersistentDataContainer data;

    public TileState(Block block) {
        super(block);
        this.data = new PersistentDataContainer(block.data);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    protected void writeBack() {
        block.data = new PersistentDataContainer(data);
    }
}
