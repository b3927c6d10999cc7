package com.yourname.recycler.utils;

import com.yourname.recycler.Recycler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Keeps per-player hologram visibility choices in hologram_prefs.yml and owns spawning and
 * removing the armor stands that label recycler chests.
 */
public class HologramManager {
    private final Recycler plugin;
    private final File playerPrefsFile;
    private FileConfiguration playerPrefsConfig;

    // Track which players have holograms hidden
    private final Set<UUID> playersWithHiddenHolograms;

    // Hologram configuration
    private final String HOLOGRAM_MARKER = "recycler_hologram";
    private final double HOLOGRAM_DEFAULT_HEIGHT;
    private final boolean HOLOGRAMS_ENABLED;
    private final boolean LEGACY_CLEANUP_ENABLED;

    public HologramManager(Recycler plugin) {
        this.plugin = plugin;
        this.playerPrefsFile = new File(plugin.getDataFolder(), "hologram_prefs.yml");
        this.playersWithHiddenHolograms = new HashSet<>();

        // Load hologram settings
        this.HOLOGRAM_DEFAULT_HEIGHT = plugin.getConfig().getDouble("settings.hologram_height", 1.3);
        this.HOLOGRAMS_ENABLED = plugin.getConfig().getBoolean("settings.enable_holograms", true);
        this.LEGACY_CLEANUP_ENABLED = plugin.getConfig().getBoolean("settings.legacy_hologram_cleanup", true);

        // Load player preferences
        loadPlayerPreferences();
    }

    /**
     * If the prefs file cannot be created the load gives an empty configuration, and a later save
     * writes the file.
     */
    private void loadPlayerPreferences() {
        if (!playerPrefsFile.exists()) {
            try {
                playerPrefsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create hologram_prefs.yml!");
                e.printStackTrace();
            }
        }

        playerPrefsConfig = YamlConfiguration.loadConfiguration(playerPrefsFile);

        // Load hidden hologram preferences
        List<String> hiddenList = playerPrefsConfig.getStringList("hidden_holograms");
        // Entries that are not valid UUID strings are logged and skipped, so one bad line does not
        // discard the rest of the hidden list.
        for (String uuidStr : hiddenList) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                playersWithHiddenHolograms.add(uuid);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid UUID in hologram preferences: " + uuidStr);
            }
        }
    }

    /**
     * Rewrites the whole hidden_holograms list from the in-memory set each time; set order is
     * unspecified, so the file order can change between saves.
     */
    public void savePlayerPreferences() {
        List<String> hiddenList = new ArrayList<>();
        for (UUID uuid : playersWithHiddenHolograms) {
            hiddenList.add(uuid.toString());
        }
        playerPrefsConfig.set("hidden_holograms", hiddenList);

        try {
            playerPrefsConfig.save(playerPrefsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save hologram preferences!");
            e.printStackTrace();
        }
    }

    public boolean hasPlayerHiddenHolograms(Player player) {
        return playersWithHiddenHolograms.contains(player.getUniqueId());
    }

    /**
     * Adding an already-hidden player or removing an absent one is a no-op on the set, but the
     * file is still saved.
     */
    public void setHologramVisibility(Player player, boolean visible) {
        UUID uuid = player.getUniqueId();

        if (visible) {
            playersWithHiddenHolograms.remove(uuid);
        } else {
            playersWithHiddenHolograms.add(uuid);
        }

        applyHologramVisibility(player);
        // Save preferences
        savePlayerPreferences();
    }

    /**
     * Flips the stored preference, hides or shows the spawned holograms for the player and tells
     * the player the new state.
     */
    public void toggleHologramVisibility(Player player) {
        UUID uuid = player.getUniqueId();

        if (playersWithHiddenHolograms.contains(uuid)) {
            playersWithHiddenHolograms.remove(uuid);
            player.sendMessage(ChatColor.GREEN + "Recycler holograms are now " + ChatColor.YELLOW + "visible" + ChatColor.GREEN + " for you!");
        } else {
            playersWithHiddenHolograms.add(uuid);
            player.sendMessage(ChatColor.GREEN + "Recycler holograms are now " + ChatColor.RED + "hidden" + ChatColor.GREEN + " for you!");
        }

        applyHologramVisibility(player);
        // Save preferences
        savePlayerPreferences();
    }

    /**
     * Hides every hologram armor stand from a player who chose to hide them and shows them to
     * everyone else; used when the choice flips and when the player joins.
     */
    public void applyHologramVisibility(Player player) {
        NamespacedKey key = new NamespacedKey(plugin, HOLOGRAM_MARKER);
        for (World world : plugin.getServer().getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof ArmorStand && entity.getPersistentDataContainer().has(key, PersistentDataType.INTEGER)) {
                    applyHologramVisibility(player, entity);
                }
            }
        }
    }

    private void applyHologramVisibility(Player player, Entity hologram) {
        if (hasPlayerHiddenHolograms(player)) {
            player.hideEntity(plugin, hologram);
        } else {
            player.showEntity(plugin, hologram);
        }
    }

    // Create a hologram above a recycler chest location
    public ArmorStand createHologram(Location location, RecyclerChestCreator.ChestTier tier) {
        // If holograms are disabled, don't create one
        if (!HOLOGRAMS_ENABLED) return null;

        // Remove any existing hologram at this location first
        removeHologram(location);

        // Create hologram location slightly above the chest
        Location holoLoc = location.clone().add(0.5, HOLOGRAM_DEFAULT_HEIGHT, 0.5);

        // Create the armor stand
        ArmorStand hologram = (ArmorStand) location.getWorld().spawnEntity(holoLoc, EntityType.ARMOR_STAND);

        // Configure the armor stand
        hologram.setVisible(false);
        // Gravity off keeps the stand fixed at the offset height instead of falling onto the
        // chest.
        hologram.setGravity(false);
        hologram.setInvulnerable(true);
        hologram.setCustomNameVisible(true);
        // Marker stands have no collision box, so players can click through the label to the
        // chest.
        hologram.setMarker(true); // Makes hitbox smaller
        hologram.setSmall(true);

        // Set the hologram text based on the chest tier
        hologram.setCustomName(getHologramText(tier));

        // Add persistent data to identify this as a recycler hologram
        hologram.getPersistentDataContainer().set(
                new NamespacedKey(plugin, HOLOGRAM_MARKER),
                PersistentDataType.INTEGER,
                1
        );

        // Each online player sees the new hologram as they chose: players who hid them do not
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            applyHologramVisibility(player, hologram);
        }

        // Returns null when holograms are disabled, so callers must tolerate a missing stand.
        return hologram;
    }

    // Remove a hologram at a specific location
    public void removeHologram(Location location) {
        // Get nearby entities
        double searchRadius = 0.5;
        // Searches around the same point createHologram spawns at (block corner plus 0.5 on x and
        // z and the configured height), so a block at 10,64,10 with height 1.3 is searched at
        // 10.5,65.3,10.5 within half a block on each axis; a neighbouring chest's hologram, a
        // block away, stays.
        Collection<Entity> nearbyEntities = location.getWorld().getNearbyEntities(
                location.clone().add(0.5, HOLOGRAM_DEFAULT_HEIGHT, 0.5),
                searchRadius, searchRadius, searchRadius
        );

        // Look for our hologram markers
        NamespacedKey key = new NamespacedKey(plugin, HOLOGRAM_MARKER);
        for (Entity entity : nearbyEntities) {
            if (entity instanceof ArmorStand) {
                ArmorStand stand = (ArmorStand) entity;

                // Check for current marker
                boolean hasNewMarker = stand.getPersistentDataContainer().has(key, PersistentDataType.INTEGER);

                // Check for legacy markers if cleanup is enabled
                boolean hasOldMarker = false;
                // Name matching only runs when legacy cleanup is enabled; any nearby stand whose
                // stripped name contains "Recycler Chest" or the star symbol is removed.
                if (LEGACY_CLEANUP_ENABLED && stand.getCustomName() != null) {
                    String name = ChatColor.stripColor(stand.getCustomName());
                    hasOldMarker = name.contains("Recycler Chest") || name.contains("✦");
                }

                // Additional check for hologram properties (to catch any we missed with tags)
                boolean isLegacyHologram = LEGACY_CLEANUP_ENABLED &&
                        stand.isInvisible() &&
                        !stand.hasGravity() &&
                        stand.isCustomNameVisible() &&
                        stand.isSmall() &&
                        stand.getCustomName() != null;

                // Any one of the three tests is enough, so with legacy cleanup on, an unrelated
                // invisible, small, named, gravity-free stand near a chest is also removed.
                if (hasNewMarker || hasOldMarker || isLegacyHologram) {
                    entity.remove();

                    // Log the removal for debugging
                    plugin.getLogger().info("Removed hologram at: " +
                            location.getWorld().getName() + " [" +
                            location.getBlockX() + ", " +
                            location.getBlockY() + ", " +
                            location.getBlockZ() + "]");

                    // Don't break here - there might be multiple holograms to remove
                }
            }
        }
    }

    // Remove all holograms in all worlds
    public void removeAllHolograms() {
        // Only scans entities in loaded chunks of each world, so stands in unloaded chunks survive
        // until the next run.
        plugin.getLogger().info("Starting removal of all recycler holograms...");
        int removedCount = 0;

        for (World world : plugin.getServer().getWorlds()) {
            Collection<Entity> entities = world.getEntities();
            for (Entity entity : entities) {
                if (entity instanceof ArmorStand) {
                    ArmorStand stand = (ArmorStand) entity;

                    // Check for current marker
                    NamespacedKey key = new NamespacedKey(plugin, HOLOGRAM_MARKER);
                    boolean hasNewMarker = stand.getPersistentDataContainer().has(key, PersistentDataType.INTEGER);

                    // Check for legacy markers
                    boolean hasOldMarker = false;
                    if (LEGACY_CLEANUP_ENABLED && stand.getCustomName() != null) {
                        String name = ChatColor.stripColor(stand.getCustomName());
                        hasOldMarker = name.contains("Recycler Chest") || name.contains("✦");
                    }

                    // Additional hologram-specific properties check
                    boolean isLegacyHologram = LEGACY_CLEANUP_ENABLED &&
                            stand.isInvisible() &&
                            !stand.hasGravity() &&
                            stand.isCustomNameVisible() &&
                            stand.isSmall() &&
                            stand.getCustomName() != null;

                    // Uses the same three tests as removeHologram but across every world rather
                    // than one radius.
                    if (hasNewMarker || hasOldMarker || isLegacyHologram) {
                        Location loc = entity.getLocation();
                        plugin.getLogger().info("Removed hologram at: " +
                                loc.getWorld().getName() + " [" +
                                loc.getBlockX() + ", " +
                                loc.getBlockY() + ", " +
                                loc.getBlockZ() + "]");

                        entity.remove();
                        removedCount++;
                    }
                }
            }
        }

        plugin.getLogger().info("Hologram cleanup complete. Removed " + removedCount + " holograms.");
    }

    // Deep cleanup method that can be called on demand
    public void performDeepCleanup() {
        plugin.getLogger().info("Starting deep cleanup of all recycler holograms...");
        int removedCount = 0;

        // We'll search through all loaded entities for potential holograms
        for (World world : plugin.getServer().getWorlds()) {
            Collection<Entity> entities = world.getEntities();
            for (Entity entity : entities) {
                if (entity instanceof ArmorStand) {
                    ArmorStand stand = (ArmorStand) entity;

                    // Check for current marker
                    NamespacedKey key = new NamespacedKey(plugin, HOLOGRAM_MARKER);
                    boolean hasNewMarker = stand.getPersistentDataContainer().has(key, PersistentDataType.INTEGER);

                    // Check for old identifiable markers
                    boolean hasOldMarker = false;
                    if (stand.getCustomName() != null) {
                        String name = ChatColor.stripColor(stand.getCustomName());
                        hasOldMarker = name.contains("Recycler Chest") || name.contains("✦");
                    }

                    // Check for hologram-like properties
                    boolean couldBeHologram = stand.isInvisible() &&
                            !stand.hasGravity() &&
                            stand.isCustomNameVisible() &&
                            stand.isMarker();

                    if (hasNewMarker || hasOldMarker || couldBeHologram) {
                        Location loc = entity.getLocation();
                        // Reports only the first matching reason in the order new marker, old
                        // marker, properties, even when several apply.
                        String reason = hasNewMarker ? "new marker" :
                                hasOldMarker ? "old marker" : "hologram-like properties";

                        plugin.getLogger().info("Removed potential hologram at: " +
                                loc.getWorld().getName() + " [" +
                                loc.getBlockX() + ", " +
                                loc.getBlockY() + ", " +
                                loc.getBlockZ() + "]" +
                                " Reason: " + reason +
                                ", Name: " + stand.getCustomName());

                        entity.remove();
                        removedCount++;
                    }
                }
            }
        }

        plugin.getLogger().info("Deep hologram cleanup complete. Removed " + removedCount + " entities.");
    }

    // Restore a hologram for a placed recycler chest
    public void restoreHologram(Location location, RecyclerChestCreator.ChestTier tier) {
        // createHologram already checks this flag, so this guard only skips the call.
        if (!HOLOGRAMS_ENABLED) return; // Don't restore if disabled

        createHologram(location, tier);
    }

    // Get hologram text based on chest tier
    public String getHologramText(RecyclerChestCreator.ChestTier tier) {
        // Format: colored tier followed by "Recycler Chest" on a single line
        String tierPrefix = ChatColor.translateAlternateColorCodes('&', tier.getDisplayName());
        // The tier name is translated before being joined and then the whole string again; the
        // second pass converts the gold codes around the star symbols.
        return ChatColor.translateAlternateColorCodes('&', tierPrefix + " &6✦ Recycler Chest &6✦");
    }

    public boolean areHologramsEnabled() {
        return HOLOGRAMS_ENABLED;
    }
}
