/*
 * Keeps each player's auto-recycle switch and material set in memory, backed by auto-recycle.yml
 * under players.<uuid>.enabled and .items. Data is loaded once in the constructor, and each change
 * that alters state rewrites the whole file through saveData. The constructor also starts a
 * repeating task that checks every online player once a second. A player is processed only with
 * the switch on, the recycler.auto permission, a non-empty set and no payout in the last 3000 ms.
 * Matching stacks with a positive value are then removed and their summed value is deposited.
 */
package com.yourname.recycler.managers;

import com.yourname.recycler.Recycler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AutoRecycleManager {

    private final Recycler plugin;
    /**
     * Holds the material set per player; a player with no entry is treated as having an empty set.
     */
    private final Map<UUID, Set<Material>> playerAutoRecycleItems;
    /**
     * Holds the auto-recycle switch per player; a missing entry means off.
     */
    private final Map<UUID, Boolean> autoRecycleEnabled;
    private final File dataFile;
    /**
     * This field is not final because loadData assigns it after reading the file.
     */
    private FileConfiguration dataConfig;
    private final long AUTO_RECYCLE_COOLDOWN = 3000; // Cooldown between automatic recycling, in milliseconds
    /**
     * Holds the time of each player's last payout. It is only written when something was recycled,
     * so a check that finds nothing does not start the cooldown.
     */
    private final Map<UUID, Long> lastAutoRecycle;

    public AutoRecycleManager(Recycler plugin) {
        this.plugin = plugin;
        this.playerAutoRecycleItems = new HashMap<>();
        this.autoRecycleEnabled = new HashMap<>();
        this.lastAutoRecycle = new ConcurrentHashMap<>();
        this.dataFile = new File(plugin.getDataFolder(), "auto-recycle.yml");
        // Loading comes before the task starts, so the task's first run sees the stored settings.
        loadData();
        startAutoRecycleTask();
    }

    private void loadData() {
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create auto-recycle.yml!");
                e.printStackTrace();
                // If the file cannot be created, the load below gives an empty configuration and
                // a later saveData call writes the file.
            }
        }

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection playersSection = dataConfig.getConfigurationSection("players");
        
        if (playersSection != null) {
            // getKeys(false) returns only the direct children, which are the UUID strings. A bad
            // UUID skips the whole entry.
            for (String uuidStr : playersSection.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    boolean enabled = playersSection.getBoolean(uuidStr + ".enabled", false);
                    autoRecycleEnabled.put(uuid, enabled);

                    // Load auto-recycle items
                    Set<Material> materials = new HashSet<>();
                    List<String> materialNames = playersSection.getStringList(uuidStr + ".items");
                    
                    for (String matName : materialNames) {
                        try {
                            // Names are upper-cased first, so "stone" loads as STONE; an unknown
                            // name drops only that material.
                            Material material = Material.valueOf(matName.toUpperCase());
                            materials.add(material);
                        } catch (IllegalArgumentException e) {
                            plugin.getLogger().warning("Invalid material name in auto-recycle data: " + matName);
                        }
                    }

                    playerAutoRecycleItems.put(uuid, materials);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in auto-recycle data: " + uuidStr);
                }
            }
        }
    }

    public void saveData() {
        // Because the section is cleared and rebuilt, players removed from both maps disappear
        // from the file.
        dataConfig.set("players", null); // Clear existing data

        // Every player with a switch or a list is written; a missing switch is saved as false.
        Set<UUID> players = new HashSet<>(autoRecycleEnabled.keySet());
        players.addAll(playerAutoRecycleItems.keySet());
        for (UUID uuid : players) {
            String uuidStr = uuid.toString();
            boolean enabled = autoRecycleEnabled.getOrDefault(uuid, false);

            dataConfig.set("players." + uuidStr + ".enabled", enabled);

            // A player with only a switch is written with an empty items list.
            Set<Material> materials = playerAutoRecycleItems.getOrDefault(uuid, new HashSet<>());
            List<String> materialNames = new ArrayList<>();
            
            for (Material material : materials) {
                materialNames.add(material.name());
            }

            dataConfig.set("players." + uuidStr + ".items", materialNames);
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save auto-recycle data!");
            e.printStackTrace();
        }
    }

    public boolean isAutoRecycleEnabled(Player player) {
        return autoRecycleEnabled.getOrDefault(player.getUniqueId(), false);
    }

    public void setAutoRecycleEnabled(Player player, boolean enabled) {
        autoRecycleEnabled.put(player.getUniqueId(), enabled);
        saveData();
    }

    public Set<Material> getAutoRecycleItems(Player player) {
        // When an entry exists, the stored set itself is returned, so changes made through it skip
        // saveData. Otherwise a new, unstored empty set is returned.
        return playerAutoRecycleItems.getOrDefault(player.getUniqueId(), new HashSet<>());
    }

    public boolean addAutoRecycleItem(Player player, Material material) {
        UUID uuid = player.getUniqueId();
        // computeIfAbsent creates the set on the first add. A duplicate material returns false and
        // writes nothing.
        Set<Material> items = playerAutoRecycleItems.computeIfAbsent(uuid, k -> new HashSet<>());
        boolean added = items.add(material);
        if (added) {
            saveData();
        }
        return added;
    }

    public boolean removeAutoRecycleItem(Player player, Material material) {
        UUID uuid = player.getUniqueId();
        Set<Material> items = playerAutoRecycleItems.get(uuid);
        if (items != null) {
            // Removing the last material leaves an empty set in the map, which is saved as an
            // empty list.
            boolean removed = items.remove(material);
            if (removed) {
                saveData();
            }
            return removed;
        }
        return false;
    }

    public void clearAutoRecycleItems(Player player) {
        UUID uuid = player.getUniqueId();
        // Only the list is dropped; the switch stays and is still written by saveData.
        playerAutoRecycleItems.remove(uuid);
        saveData();
    }

    private void startAutoRecycleTask() {
        // Run every second to check for items to auto-recycle
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                checkAndAutoRecycle(player);
            }
        }, 20L, 20L); // 20 ticks = 1 second
    }

    private void checkAndAutoRecycle(Player player) {
        UUID uuid = player.getUniqueId();
        if (!isAutoRecycleEnabled(player)) return;

        // Check cooldown
        long now = System.currentTimeMillis();
        Long lastRecycle = lastAutoRecycle.get(uuid);
        // For example, after a payout at 10000 ms, a check at 12000 ms sees 2000 < 3000 and skips,
        // while the check at 13000 ms proceeds.
        if (lastRecycle != null && now - lastRecycle < AUTO_RECYCLE_COOLDOWN) return;

        Set<Material> autoRecycleItems = getAutoRecycleItems(player);
        if (autoRecycleItems.isEmpty()) return;

        // Check if player has recycler access
        if (!player.hasPermission("recycler.auto")) return;

        // Check inventory for items to recycle
        boolean recycledSomething = false;
        double totalValue = 0;

        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;

            if (autoRecycleItems.contains(item.getType())) {
                // The value is used as returned, with no tier or booster multiplier, unlike the
                // GUI payout.
                double value = plugin.getRecyclerManager().getRecycleValue(item);
                if (value > 0) {
                    recycledSomething = true;
                    totalValue += value;
                    item.setAmount(0); // Remove the item
                }
            }
        }

        if (recycledSomething) {
            // Update cooldown
            lastAutoRecycle.put(uuid, now);

            // Give money
            plugin.getEconomy().depositPlayer(player, totalValue);
            
            // Send message
            String message = plugin.getConfig().getString("messages.auto-recycle-success", 
                "&7Automatically recycled items for &e$%amount%");
            message = message.replace("%amount%", String.format("%.2f", totalValue));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }
}
