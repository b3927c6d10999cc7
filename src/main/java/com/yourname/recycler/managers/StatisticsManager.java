/*
 * Tracks recycling totals per player UUID and server-wide, holding them in maps that are persisted
 * to statistics.yml. The constructor runs loadStatistics to fill the maps. recordRecycle adds to
 * the player and global counters and saves with a 5% chance per call, while saveStatistics
 * rewrites the player section and the global values. The getters read the same maps to give
 * totals, the most recycled material and leaderboards, and the send methods format them as chat
 * lines.
 */
package com.yourname.recycler.managers;

import com.yourname.recycler.Recycler;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StatisticsManager {
    private final Recycler plugin;
    private final File statsFile;
    private FileConfiguration statsConfig;
    
    /**
     * saveStatistics iterates this map's keys, so it decides which players are written; loading
     * and recordRecycle always add a player here first.
     */
    private Map<UUID, Integer> totalItemsRecycled;
    private Map<UUID, Double> totalMoneyEarned;
    private Map<UUID, Map<Material, Integer>> itemTypeRecycled;
    /**
     * Epoch milliseconds of each player's latest recordRecycle, or the value read from the file;
     * only written back by saveStatistics.
     */
    private Map<UUID, Long> lastRecycleTime;
    
    private int globalItemsRecycled;
    private double globalMoneyEarned;
    private Map<Material, Integer> globalItemTypeRecycled;
    
    public StatisticsManager(Recycler plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "statistics.yml");
        this.totalItemsRecycled = new HashMap<>();
        this.totalMoneyEarned = new HashMap<>();
        this.itemTypeRecycled = new HashMap<>();
        this.lastRecycleTime = new HashMap<>();
        this.globalItemsRecycled = 0;
        this.globalMoneyEarned = 0.0;
        this.globalItemTypeRecycled = new HashMap<>();
        
        loadStatistics();
    }
    
    public void loadStatistics() {
        if (!statsFile.exists()) {
            try {
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create statistics.yml!");
                e.printStackTrace();
                // On creation failure the load below gives an empty configuration, and a later
                // saveStatistics call writes the file.
            }
        }
        
        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
        
        // Load player statistics
        ConfigurationSection playersSection = statsConfig.getConfigurationSection("players");
        if (playersSection != null) {
            for (String uuidStr : playersSection.getKeys(false)) {
                try {
                    // A malformed key throws IllegalArgumentException before anything is stored,
                    // so the whole player entry is skipped by the outer catch.
                    UUID uuid = UUID.fromString(uuidStr);
                    
                    // Base statistics
                    int itemsRecycled = playersSection.getInt(uuidStr + ".items_recycled", 0);
                    double moneyEarned = playersSection.getDouble(uuidStr + ".money_earned", 0);
                    long lastRecycleTs = playersSection.getLong(uuidStr + ".last_recycle_time", 0);
                    
                    totalItemsRecycled.put(uuid, itemsRecycled);
                    totalMoneyEarned.put(uuid, moneyEarned);
                    lastRecycleTime.put(uuid, lastRecycleTs);
                    
                    // Load item type statistics
                    Map<Material, Integer> itemTypes = new HashMap<>();
                    ConfigurationSection itemSection = playersSection.getConfigurationSection(uuidStr + ".items");
                    if (itemSection != null) {
                        for (String matName : itemSection.getKeys(false)) {
                            try {
                                // Material errors are caught here rather than by the outer catch,
                                // so one bad name drops only that material and the rest of the
                                // player's data still loads.
                                Material material = Material.valueOf(matName.toUpperCase());
                                int count = itemSection.getInt(matName);
                                itemTypes.put(material, count);
                            } catch (IllegalArgumentException e) {
                                plugin.getLogger().warning("Invalid material name in statistics: " + matName);
                            }
                        }
                    }
                    // Every loaded player gets a material map, empty when the file lists no items.
                    itemTypeRecycled.put(uuid, itemTypes);
                    
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in statistics: " + uuidStr);
                }
            }
        }
        
        // Load global statistics
        globalItemsRecycled = statsConfig.getInt("global.items_recycled", 0);
        globalMoneyEarned = statsConfig.getDouble("global.money_earned", 0);
        
        // The global material map is replaced, while player maps are only overwritten per UUID, so
        // calling this again keeps in-memory players that are absent from the file.
        globalItemTypeRecycled = new HashMap<>();
        ConfigurationSection globalItemSection = statsConfig.getConfigurationSection("global.items");
        if (globalItemSection != null) {
            for (String matName : globalItemSection.getKeys(false)) {
                try {
                    Material material = Material.valueOf(matName.toUpperCase());
                    int count = globalItemSection.getInt(matName);
                    globalItemTypeRecycled.put(material, count);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material name in global statistics: " + matName);
                }
            }
        }
    }
    
    public void saveStatistics() {
        // Clear existing sections to avoid orphaned data
        statsConfig.set("players", null);
        
        // Save player statistics
        for (UUID uuid : totalItemsRecycled.keySet()) {
            String uuidStr = uuid.toString();
            
            // Base statistics
            statsConfig.set("players." + uuidStr + ".items_recycled", totalItemsRecycled.getOrDefault(uuid, 0));
            statsConfig.set("players." + uuidStr + ".money_earned", totalMoneyEarned.getOrDefault(uuid, 0.0));
            statsConfig.set("players." + uuidStr + ".last_recycle_time", lastRecycleTime.getOrDefault(uuid, 0L));
            
            // Item type statistics
            Map<Material, Integer> items = itemTypeRecycled.getOrDefault(uuid, new HashMap<>());
            for (Map.Entry<Material, Integer> entry : items.entrySet()) {
                statsConfig.set("players." + uuidStr + ".items." + entry.getKey().name(), entry.getValue());
            }
        }
        
        // Save global statistics
        statsConfig.set("global.items_recycled", globalItemsRecycled);
        statsConfig.set("global.money_earned", globalMoneyEarned);
        
        for (Map.Entry<Material, Integer> entry : globalItemTypeRecycled.entrySet()) {
            statsConfig.set("global.items." + entry.getKey().name(), entry.getValue());
        }
        
        try {
            // On a failed write the counters stay in memory and the next save tries again.
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save statistics data!");
            e.printStackTrace();
        }
    }
    
    public void recordRecycle(Player player, ItemStack item, double value) {
        // Null items and zero or negative values are not recorded; the player must not be null.
        if (item == null || value <= 0) return;
        
        UUID uuid = player.getUniqueId();
        
        // Update player statistics
        int currentItemsRecycled = totalItemsRecycled.getOrDefault(uuid, 0);
        double currentMoneyEarned = totalMoneyEarned.getOrDefault(uuid, 0.0);
        
        // Counts the stack amount rather than one per call: recycling 16 items worth 9.6 adds 16
        // to the item totals and 9.6 to money, for the player and globally.
        totalItemsRecycled.put(uuid, currentItemsRecycled + item.getAmount());
        totalMoneyEarned.put(uuid, currentMoneyEarned + value);
        lastRecycleTime.put(uuid, System.currentTimeMillis());
        
        // Update item type statistics for player
        Map<Material, Integer> itemTypes = itemTypeRecycled.computeIfAbsent(uuid, k -> new HashMap<>());
        int currentCount = itemTypes.getOrDefault(item.getType(), 0);
        itemTypes.put(item.getType(), currentCount + item.getAmount());
        
        // Update global statistics
        globalItemsRecycled += item.getAmount();
        globalMoneyEarned += value;
        
        // Update global item type statistics
        int globalTypeCount = globalItemTypeRecycled.getOrDefault(item.getType(), 0);
        globalItemTypeRecycled.put(item.getType(), globalTypeCount + item.getAmount());
        
        // Periodically save statistics (5% chance per recycle)
        if (Math.random() < 0.05) {
            saveStatistics();
        }
    }
    
    public int getPlayerItemsRecycled(UUID uuid) {
        return totalItemsRecycled.getOrDefault(uuid, 0);
    }
    
    public double getPlayerMoneyEarned(UUID uuid) {
        return totalMoneyEarned.getOrDefault(uuid, 0.0);
    }
    
    public Map<Material, Integer> getPlayerItemTypes(UUID uuid) {
        // Returns the stored map itself for known players, so changes by the caller alter the
        // statistics; unknown players get a new empty map that is not stored.
        return itemTypeRecycled.getOrDefault(uuid, new HashMap<>());
    }
    
    public int getGlobalItemsRecycled() {
        return globalItemsRecycled;
    }
    
    public double getGlobalMoneyEarned() {
        return globalMoneyEarned;
    }
    
    public Map<Material, Integer> getGlobalItemTypes() {
        // Unlike the per-player getter, the global map is returned as a copy.
        return new HashMap<>(globalItemTypeRecycled);
    }
    
    public Material getMostRecycledItem(UUID uuid) {
        Map<Material, Integer> items = itemTypeRecycled.getOrDefault(uuid, new HashMap<>());
        if (items.isEmpty()) return null;
        
        // Picks the material with the highest count; on a tie the winner depends on HashMap
        // iteration order.
        return items.entrySet()
            .stream()
            .max(Comparator.comparing(Map.Entry::getValue))
            .map(Map.Entry::getKey)
            .orElse(null);
    }
    
    public Material getGlobalMostRecycledItem() {
        if (globalItemTypeRecycled.isEmpty()) return null;
        
        return globalItemTypeRecycled.entrySet()
            .stream()
            .max(Comparator.comparing(Map.Entry::getValue))
            .map(Map.Entry::getKey)
            .orElse(null);
    }
    
    public List<Map.Entry<UUID, Integer>> getTopRecyclersByItems(int limit) {
        // Sorted by count in descending order and cut to limit entries; a negative limit makes
        // Stream.limit throw, and ties come in unspecified order.
        return totalItemsRecycled.entrySet()
            .stream()
            .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
            .limit(limit)
            .collect(Collectors.toList());
    }
    
    public List<Map.Entry<UUID, Double>> getTopRecyclersByMoney(int limit) {
        return totalMoneyEarned.entrySet()
            .stream()
            .sorted(Map.Entry.<UUID, Double>comparingByValue().reversed())
            .limit(limit)
            .collect(Collectors.toList());
    }
    
    /**
     * Reports the statistics of player to sender, which may be a different sender despite the
     * "Your" heading.
     */
    public void sendPlayerStatistics(CommandSender sender, Player player) {
        UUID uuid = player.getUniqueId();
        
        sender.sendMessage(ChatColor.GREEN + "===== Your Recycling Statistics =====");
        sender.sendMessage(ChatColor.YELLOW + "Items recycled: " + ChatColor.WHITE + getPlayerItemsRecycled(uuid));
        // Money is shown with two decimals, so 9.6 appears as "$9.60".
        sender.sendMessage(ChatColor.YELLOW + "Money earned: " + ChatColor.WHITE + String.format("$%.2f", getPlayerMoneyEarned(uuid)));
        
        Material mostRecycled = getMostRecycledItem(uuid);
        if (mostRecycled != null) {
            Map<Material, Integer> items = getPlayerItemTypes(uuid);
            sender.sendMessage(ChatColor.YELLOW + "Most recycled item: " + ChatColor.WHITE +
                mostRecycled.name() + " (" + items.get(mostRecycled) + " items)");
        }
        
        sender.sendMessage(ChatColor.GREEN + "==================================");
    }
    
    public void sendGlobalStatistics(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Global Recycling Statistics =====");
        player.sendMessage(ChatColor.YELLOW + "Total items recycled: " + ChatColor.WHITE + getGlobalItemsRecycled());
        player.sendMessage(ChatColor.YELLOW + "Total money earned: " + ChatColor.WHITE + String.format("$%.2f", getGlobalMoneyEarned()));
        
        Material mostRecycled = getGlobalMostRecycledItem();
        if (mostRecycled != null) {
            player.sendMessage(ChatColor.YELLOW + "Most recycled item: " + ChatColor.WHITE +
                mostRecycled.name() + " (" + globalItemTypeRecycled.get(mostRecycled) + " items)");
        }
        
        player.sendMessage(ChatColor.GREEN + "==================================");
    }
    
    public void sendTopRecyclers(Player player, int limit) {
        player.sendMessage(ChatColor.GREEN + "===== Top Recyclers (by items) =====");
        
        List<Map.Entry<UUID, Integer>> topByItems = getTopRecyclersByItems(limit);
        int rank = 1;
        for (Map.Entry<UUID, Integer> entry : topByItems) {
            // Offline players unknown to the server can have a null name, so "Unknown" is shown
            // instead.
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
            String name = offlinePlayer.getName();
            if (name == null) name = "Unknown";
            
            player.sendMessage(ChatColor.YELLOW + "#" + rank + ": " + ChatColor.WHITE + 
                name + " - " + entry.getValue() + " items");
            rank++;
        }
        
        // A blank line separates the two leaderboards.
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "===== Top Recyclers (by money) =====");
        
        List<Map.Entry<UUID, Double>> topByMoney = getTopRecyclersByMoney(limit);
        rank = 1;
        for (Map.Entry<UUID, Double> entry : topByMoney) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getKey());
            String name = offlinePlayer.getName();
            if (name == null) name = "Unknown";
            
            player.sendMessage(ChatColor.YELLOW + "#" + rank + ": " + ChatColor.WHITE + 
                name + " - $" + String.format("%.2f", entry.getValue()));
            rank++;
        }
        
        player.sendMessage(ChatColor.GREEN + "==================================");
    }
}
