// Stand-in for Bukkit's World: blocks by coordinate, the entities in it, dropped items and the
// particles spawned, each printed by the server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(new Location(this, x, y, z)));
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        // The type is ignored and every spawned entity is an armor stand, unlike Bukkit, which
        // spawns the type asked for.
        return add(new ArmorStand(location.clone()));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location, where Bukkit adds a small random offset.
        return add(new Item(location.clone(), item.clone()));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
        server.print("[" + name + "] particle " + particle + " x" + count + " at " + location);
    }

    /** Called by Entity.remove. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            server.print("[" + name + "] removed " + entity);
        }
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        server.print("[" + name + "] spawned " + entity);
        return entity;
    }
}
