// Stand-in for Bukkit's Block: a block of the world with its type and, for tile entities, the data,
// name and inventory that their states read and write back.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {
    private final Location location;
    private Material type = Material.AIR;
    PersistentDataContainer data = new PersistentDataContainer();
    String customName;
    Inventory inventory;

    public Block(Location location) {
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    /** Setting a type clears what the previous block held. */
    public void setType(Material type) {
        this.type = type;
        data = new PersistentDataContainer();
        customName = null;
        inventory = null;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    /** A snapshot: changes reach the block only through update(). */
    public BlockState getState() {
        switch (type) {
            case CHEST:
            case TRAPPED_CHEST:
                return new Chest(this);
            case ENDER_CHEST:
                return new TileState(this);
            default:
                return new BlockState(this);
        }
    }
}
