/*
 * Keeps the block locations registered as recycler chests, each with a tier, both in memory and in
 * chests.yml in the plugin data folder. The constructor loads the file, and every add or remove
 * then rewrites the whole file through saveChestLocations. Loading, restoreAllChests and
 * verifyChest check the block at each location, which must be a chest, trapped chest or ender
 * chest backed by a TileState. They stamp its persistent data with the recycler and tier keys.
 * restoreAllChests, cleanupInvalidLocations and verifyChest drop locations whose block no longer
 * qualifies, and tier lookups fall back to the first entry of
 * RecyclerChestCreator.getChestTiers().
 */
package com.yourname.recycler.managers;

import com.yourname.recycler.Recycler;
import com.yourname.recycler.utils.RecyclerChestCreator;
import com.yourname.recycler.utils.RecyclerChestCreator.ChestTier;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.persistence.PersistentDataType;

public class RecyclerChestManager {
    private final Recycler plugin;
    private final File chestFile;
    private FileConfiguration chestConfig;
    /**
     * Membership is decided by Location equality, so a query must carry the same world and
     * coordinate values as the stored location; a location with fractional coordinates will not
     * match one stored with whole-block values.
     */
    private final Set<Location> recyclerLocations;
    /**
     * Kept in step with recyclerLocations: each add and remove below updates both collections
     * together.
     */
    private final Map<Location, ChestTier> recyclerTiers; // Track tier for each location
    private final NamespacedKey RECYCLER_KEY;
    private final NamespacedKey TIER_KEY;
    
    public RecyclerChestManager(Recycler plugin) {
        this.plugin = plugin;
        this.recyclerLocations = new HashSet<>();
        this.recyclerTiers = new HashMap<>();
        this.RECYCLER_KEY = plugin.getRecyclerKey();
        this.TIER_KEY = plugin.getTierKey();
        this.chestFile = new File(plugin.getDataFolder(), "chests.yml");
        // Loading needs RECYCLER_KEY and TIER_KEY to tag blocks, which is why they are assigned
        // before this call.
        loadChestLocations();
    }
    
    public Set<Location> getRecyclerLocations() {
        return new HashSet<>(recyclerLocations); // Return a copy to prevent concurrent modification
    }
    
    public ChestTier getChestTier(Location location) {
        // Unregistered locations get the first tier, so getChestTiers() must not be empty or
        // get(0) throws.
        return recyclerTiers.getOrDefault(location, RecyclerChestCreator.getChestTiers().get(0));
    }
    
    private void loadChestLocations() {
        if (!chestFile.exists()) {
            // Copies the bundled default chests.yml out of the plugin jar only when no file
            // exists, never overwriting saved data.
            plugin.saveResource("chests.yml", false);
        }
        
        chestConfig = YamlConfiguration.loadConfiguration(chestFile);
        ConfigurationSection locSection = chestConfig.getConfigurationSection("locations");
        
        if (locSection != null) {
            // Each child of "locations" is one chest entry; the keys are just the indices written
            // by saveChestLocations and carry no other meaning.
            for (String key : locSection.getKeys(false)) {
                // Entries whose world is not loaded are skipped and not kept in memory, so the
                // next save rewrites the file without them.
                World world = plugin.getServer().getWorld(locSection.getString(key + ".world"));
                if (world != null) {
                    Location loc = new Location(world,
                        locSection.getDouble(key + ".x"),
                        locSection.getDouble(key + ".y"),
                        locSection.getDouble(key + ".z"));
                    
                    // Load tier information
                    int tierId = locSection.getInt(key + ".tier", 1);
                    // An entry without a tier value is read as tier id 1.
                    ChestTier tier = RecyclerChestCreator.getChestTierById(tierId);
                    
                    recyclerLocations.add(loc);
                    recyclerTiers.put(loc, tier);
                    
                    // Verify the chest still exists and has proper markers
                    Block block = loc.getBlock();
                    // The location is registered whatever the block is; only the data tagging
                    // depends on the block being one of these three types.
                    if (block.getType() == Material.CHEST || 
                        block.getType() == Material.TRAPPED_CHEST || 
                        block.getType() == Material.ENDER_CHEST) {
                        if (block.getState() instanceof TileState) {
                            TileState state = (TileState) block.getState();
                            // Blocks that already carry the recycler key are left alone, so an
                            // existing tier value on the block is not overwritten from the file
                            // here.
                            if (!state.getPersistentDataContainer().has(RECYCLER_KEY, PersistentDataType.INTEGER)) {
                                state.getPersistentDataContainer().set(RECYCLER_KEY, PersistentDataType.INTEGER, 1);
                                state.getPersistentDataContainer().set(TIER_KEY, PersistentDataType.INTEGER, tierId);
                                state.update();
                            }
                        }
                    }
                }
            }
        }
    }
    
    public void addRecyclerChest(Location location, ChestTier tier) {
        recyclerLocations.add(location);
        recyclerTiers.put(location, tier);
        // Every change is written to disk at once, rewriting all entries.
        saveChestLocations();
    }
    
    public void addRecyclerChest(Location location) {
        // Default to the first tier if no tier specified
        addRecyclerChest(location, RecyclerChestCreator.getChestTiers().get(0));
    }
    
    public void removeRecyclerChest(Location location) {
        recyclerLocations.remove(location);
        recyclerTiers.remove(location);
        saveChestLocations();
    }
    
    public boolean isRecyclerChest(Location location) {
        return recyclerLocations.contains(location);
    }
    
    public void saveChestLocations() {
        // The section is cleared because entries are renumbered from 0 in set iteration order on
        // each save; without this, indices above the new count would keep removed chests in the
        // file.
        chestConfig.set("locations", null);
        
        int i = 0;
        for (Location loc : recyclerLocations) {
            String path = "locations." + i;
            chestConfig.set(path + ".world", loc.getWorld().getName());
            chestConfig.set(path + ".x", loc.getX());
            chestConfig.set(path + ".y", loc.getY());
            chestConfig.set(path + ".z", loc.getZ());
            
            // Save tier information
            ChestTier tier = recyclerTiers.getOrDefault(loc, RecyclerChestCreator.getChestTiers().get(0));
            // Only the tier id is stored; loading turns it back into a tier with getChestTierById.
            chestConfig.set(path + ".tier", tier.getId());
            
            i++;
        }
        
        try {
            chestConfig.save(chestFile);
        } catch (IOException e) {
            // On a failed write the in-memory sets keep the change and the file keeps its previous
            // content.
            plugin.getLogger().severe("Could not save chest locations!");
            e.printStackTrace();
        }
    }
    
    public void restoreAllChests() {
        Set<Location> invalidLocations = new HashSet<>();
        
        // Invalid locations are collected in a separate set because removing from
        // recyclerLocations inside this loop would throw ConcurrentModificationException.
        for (Location loc : recyclerLocations) {
            Block block = loc.getBlock();
            if (block.getType() == Material.CHEST || 
                block.getType() == Material.TRAPPED_CHEST || 
                block.getType() == Material.ENDER_CHEST) {
                
                if (block.getState() instanceof TileState) {
                    // Get the tier for this location
                    ChestTier tier = recyclerTiers.getOrDefault(loc, RecyclerChestCreator.getChestTiers().get(0));
                    
                    TileState state = (TileState) block.getState();
                    // Unlike loading, markers are written on every valid chest, replacing whatever
                    // tier value the block held with the registered tier.
                    state.getPersistentDataContainer().set(RECYCLER_KEY, PersistentDataType.INTEGER, 1);
                    state.getPersistentDataContainer().set(TIER_KEY, PersistentDataType.INTEGER, tier.getId());
                    state.update(true); // Force update to ensure persistence
                    
                    // Restore the hologram for this chest
                    RecyclerChestCreator.restoreHologram(loc, tier);
                } else {
                    // The block type matched, but its state is not a TileState that can hold
                    // persistent data.
                    invalidLocations.add(loc);
                }
            } else {
                invalidLocations.add(loc);
            }
        }
        
        // Remove any locations that no longer have valid chests
        invalidLocations.forEach(this::removeRecyclerChest);
        // Each removal above already saved; this call also writes the file when nothing was
        // removed, so the restored data always ends up on disk.
        saveChestLocations();
    }
    
    public void cleanupInvalidLocations() {
        // removeIf deletes during iteration safely, and dropping the tier inside the predicate
        // keeps the two maps in step; one save follows instead of one per removal.
        recyclerLocations.removeIf(location -> {
            Block block = location.getBlock();
            // && binds tighter than ||, so a location is invalid when the block is none of the
            // three types, or when its state is not a TileState.
            boolean invalid = block.getType() != Material.CHEST && 
                            block.getType() != Material.TRAPPED_CHEST && 
                            block.getType() != Material.ENDER_CHEST ||
                            !(block.getState() instanceof TileState);
            if (invalid) {
                recyclerTiers.remove(location);
            }
            return invalid;
        });
        saveChestLocations();
    }
    
    public void verifyChest(Location location) {
        Block block = location.getBlock();
        if (block.getType() != Material.CHEST && 
            block.getType() != Material.TRAPPED_CHEST && 
            block.getType() != Material.ENDER_CHEST ||
            !(block.getState() instanceof TileState)) {
            // Removing also saves the file, so a single failed check unregisters the chest on
            // disk.
            removeRecyclerChest(location);
            return;
        }
        
        // Get the tier for this location
        ChestTier tier = recyclerTiers.getOrDefault(location, RecyclerChestCreator.getChestTiers().get(0));
        
        TileState state = (TileState) block.getState();
        // Tagging and naming happen only when the recycler key is missing, so an already tagged
        // chest keeps its current name and tier value.
        if (!state.getPersistentDataContainer().has(RECYCLER_KEY, PersistentDataType.INTEGER)) {
            state.getPersistentDataContainer().set(RECYCLER_KEY, PersistentDataType.INTEGER, 1);
            state.getPersistentDataContainer().set(TIER_KEY, PersistentDataType.INTEGER, tier.getId());
            
            // Ender chest states are not Chest states, so only chests and trapped chests get a
            // custom name.
            if (state instanceof org.bukkit.block.Chest) {
                ((org.bukkit.block.Chest)state).setCustomName(
                    ChatColor.translateAlternateColorCodes('&', 
                        tier.getColor() + ChatColor.stripColor(
                            ChatColor.translateAlternateColorCodes('&', tier.getDisplayName())) + 
                            " &6&lRecycler Chest"));
            }
            
            state.update(true);
        }
    }
}
