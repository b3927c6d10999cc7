// Stand-in for Bukkit's Entity: something in the world with a location, a custom name and data.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final UUID uniqueId;
    private final Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private String customName;
    private boolean customNameVisible;
    private boolean gravity = true;
    private boolean invulnerable;

    public Entity(UUID uniqueId, Location location) {
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        // This stub only stores the flag and nothing falls, while in Bukkit an entity with gravity
        // does.
        this.gravity = gravity;
    }

    public void setInvulnerable(boolean flag) {
        // This stub only stores the flag and nothing reads it, while in Bukkit an invulnerable
        // entity takes no damage.
        this.invulnerable = flag;
    }

    public boolean isInvisible() {
        return false;
    }

    public void remove() {
        location.getWorld().removeEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (customName == null ? "" : " '" + customName + "'") + " at " + location;
    }
}
