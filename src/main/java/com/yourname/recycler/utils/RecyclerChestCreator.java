/*
 * Keeps the recycler chest tiers, builds chest items tagged with a recycler marker and a tier id,
 * and reads a tier back from an item or a placed block, falling back to the first tier whenever a
 * tag or id is missing. Four built-in tiers exist from class load and are replaced only by a
 * config load that yields at least one tier. The hologram methods forward to a HologramManager and
 * do nothing until setHologramManager has been called. All state is static and shared by every
 * caller.
 */
package com.yourname.recycler.utils;

import com.yourname.recycler.Recycler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class RecyclerChestCreator {
    /**
     * Read once, when the class is first loaded, and both keys below are built from it at that
     * moment.
     */
    private static final Recycler plugin = Recycler.getInstance();
    /**
     * RECYCLER_KEY marks an item as a recycler chest; TIER_KEY holds the tier id on items and is
     * also read from a placed block's tile state.
     */
    private static final NamespacedKey RECYCLER_KEY = new NamespacedKey(plugin, "recycler_chest");
    private static final NamespacedKey TIER_KEY = new NamespacedKey(plugin, "chest_tier");

    /**
     * Stays null until setHologramManager runs, and the hologram wrappers below quietly skip their
     * work while it is null.
     */
    private static HologramManager hologramManager;

    // Set the hologram manager from the main plugin
    public static void setHologramManager(HologramManager manager) {
        hologramManager = manager;
    }

    // Class to hold chest tier data
    public static class ChestTier {
        private final int id;
        private final String displayName;
        private final double valueMultiplier;
        private final double bonusChance;
        private final ChatColor color;
        private final Material chestMaterial;
        private final boolean hasGlowEffect;

        public ChestTier(int id, String displayName, double valueMultiplier, double bonusChance,
                         ChatColor color, Material chestMaterial, boolean hasGlowEffect) {
            this.id = id;
            this.displayName = displayName;
            this.valueMultiplier = valueMultiplier;
            this.bonusChance = bonusChance;
            this.color = color;
            this.chestMaterial = chestMaterial;
            this.hasGlowEffect = hasGlowEffect;
        }

        public int getId() { return id; }
        public String getDisplayName() { return displayName; }
        public double getValueMultiplier() { return valueMultiplier; }
        public double getBonusChance() { return bonusChance; }
        public ChatColor getColor() { return color; }
        public Material getChestMaterial() { return chestMaterial; }
        public boolean hasGlowEffect() { return hasGlowEffect; }
    }

    // Static list of chest tiers
    private static List<ChestTier> chestTiers = new ArrayList<>();

    // Add default tiers to ensure they exist even if config fails to load
    static {
        // List order matters: index 0 is the fallback tier for every lookup below, so here Basic
        // (id 1) is the default.
        chestTiers.add(new ChestTier(1, "&f&lBasic", 1.0, 0.0, ChatColor.WHITE, Material.CHEST, false));
        chestTiers.add(new ChestTier(2, "&b&lAdvanced", 1.5, 0.05, ChatColor.AQUA, Material.TRAPPED_CHEST, false));
        chestTiers.add(new ChestTier(3, "&d&lElite", 2.0, 0.1, ChatColor.LIGHT_PURPLE, Material.ENDER_CHEST, false));
        chestTiers.add(new ChestTier(4, "&6&lUltimate", 2.5, 0.15, ChatColor.GOLD, Material.CHEST, true));
    }

    // Method to load chest tiers from config
    public static void loadChestTiers() {
        // Tiers are built in a separate list and swapped in whole at the end, so a config that
        // yields no usable tier keeps the current list.
        List<ChestTier> newTiers = new ArrayList<>();
        ConfigurationSection tiersSection = plugin.getConfig().getConfigurationSection("chest-tiers");

        if (tiersSection != null) {
            // Get tier IDs sorted numerically
            List<String> tierKeys = new ArrayList<>(tiersSection.getKeys(false));
            // Numeric keys sort by value, so keys "10", "2", "1" load as 1, 2, 10 instead of the
            // string order 1, 10, 2.
            Collections.sort(tierKeys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    try {
                        // Subtracting can overflow for extreme ids, and a non-numeric key makes
                        // the order mixed; such a key is skipped below with a warning.
                        return Integer.parseInt(o1) - Integer.parseInt(o2);
                    } catch (NumberFormatException e) {
                        return o1.compareTo(o2);
                    }
                }
            });

            // Load each tier
            for (String key : tierKeys) {
                // A key whose value is a plain entry rather than a section is skipped.
                ConfigurationSection tierSection = tiersSection.getConfigurationSection(key);
                if (tierSection == null) continue;

                // A non-numeric key is logged and skipped, and the other tiers still load.
                int id;
                try {
                    id = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid tier id in chest-tiers: " + key);
                    continue;
                }
                // Each missing field takes its default, so an empty section still gives a tier
                // named Unknown Tier with multiplier 1.0 and no bonus.
                String displayName = tierSection.getString("display_name", "&f&lUnknown Tier");
                double valueMultiplier = tierSection.getDouble("value_multiplier", 1.0);
                double bonusChance = tierSection.getDouble("bonus_chance", 0.0);

                // Parse color
                ChatColor color;
                try {
                    // The name is upper-cased before lookup, so "aqua" gives AQUA; an unknown name
                    // falls back to WHITE with a warning.
                    color = ChatColor.valueOf(tierSection.getString("color", "WHITE").toUpperCase());
                } catch (IllegalArgumentException e) {
                    color = ChatColor.WHITE;
                    plugin.getLogger().warning("Invalid color in tier " + key + ": " + tierSection.getString("color"));
                }

                // Parse material
                Material chestMaterial;
                try {
                    // Any Material name is accepted here, but isRecyclerChest recognises only
                    // items of chest, trapped chest or ender chest type.
                    chestMaterial = Material.valueOf(tierSection.getString("chest_material", "CHEST").toUpperCase());
                } catch (IllegalArgumentException e) {
                    chestMaterial = Material.CHEST;
                    plugin.getLogger().warning("Invalid chest material in tier " + key + ": " + tierSection.getString("chest_material"));
                }

                boolean hasGlowEffect = tierSection.getBoolean("glow_effect", false);

                // Add to list
                newTiers.add(new ChestTier(id, displayName, valueMultiplier, bonusChance, color, chestMaterial, hasGlowEffect));
            }

            // Only replace our list if we successfully loaded at least one tier
            if (!newTiers.isEmpty()) {
                // Keys with the same number, such as "1" and "01", both load, and getChestTierById
                // returns whichever comes first in the sorted order.
                chestTiers = newTiers;
            }
        }
    }

    public static List<ChestTier> getChestTiers() {
        // A copy is returned so callers cannot change the shared list; the tiers inside are the
        // same immutable objects.
        return new ArrayList<>(chestTiers);
    }

    public static ChestTier getChestTierById(int id) {
        // Linear search by id; an unknown id, for example 7 after the config drops tier 7, gives
        // the first tier instead of null. The list is never empty, so get(0) always has an
        // element.
        for (ChestTier tier : chestTiers) {
            if (tier.getId() == id) {
                return tier;
            }
        }
        return chestTiers.get(0); // Default to first tier
    }

    public static ItemStack createRecyclerChest(ChestTier tier) {
        // If the item has no meta, the plain untagged chest is returned, and isRecyclerChest will
        // reject it.
        ItemStack chest = new ItemStack(tier.getChestMaterial());
        ItemMeta meta = chest.getItemMeta();

        if (meta != null) {
            // Translate color codes in the tier's display name
            String tierPrefix = ChatColor.translateAlternateColorCodes('&', tier.getDisplayName());
            // The "Recycler Chest" text in the name is checked by isRecyclerChest after colours
            // are stripped, so changing it stops items from being recognised.
            meta.setDisplayName(tierPrefix + " " + ChatColor.translateAlternateColorCodes('&', "&6Recycler Chest"));

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "A special chest that can recycle items");
            lore.add(ChatColor.GRAY + "into money!");
            lore.add("");
            // Colours are stripped from the tier name so the tier colour applies, e.g.
            // "&b&lAdvanced" shows as "Advanced".
            lore.add(tier.getColor() + "Tier: " + ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', tier.getDisplayName())));
            lore.add(tier.getColor() + "Value Multiplier: " + ChatColor.YELLOW + tier.getValueMultiplier() + "x");

            if (tier.getBonusChance() > 0) {
                // The fraction is shown as a percent of a double, so 0.1 appears as 10.0%.
                lore.add(tier.getColor() + "Bonus Chance: " + ChatColor.YELLOW + (tier.getBonusChance() * 100) + "%");
                lore.add(ChatColor.GRAY + "(Chance to get one item back)");
            }

            lore.add("");
            lore.add(ChatColor.YELLOW + "Place this chest and right-click");
            lore.add(ChatColor.YELLOW + "to open the recycler interface");

            meta.setLore(lore);

            // Add persistent data to identify this as a recycler chest
            meta.getPersistentDataContainer().set(RECYCLER_KEY, PersistentDataType.INTEGER, 1);
            // These two tags are what isRecyclerChest and getChestTier(ItemStack) read back.
            meta.getPersistentDataContainer().set(TIER_KEY, PersistentDataType.INTEGER, tier.getId());

            if (tier.hasGlowEffect()) {
                // Glow comes from a level 1 Unbreaking enchant with the level check bypassed;
                // HIDE_ENCHANTS hides its lore line so only the shimmer remains.
                meta.addEnchant(Enchantment.UNBREAKING, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }

            // Changes to the meta reach the item only through this call, as Bukkit hands out a
            // copy of the meta.
            chest.setItemMeta(meta);
        }

        return chest;
    }

    // Create a recycler chest of the first tier
    public static ItemStack createRecyclerChest() {
        // The first tier by list position, which after a config load is the lowest numeric id, not
        // necessarily id 1.
        return createRecyclerChest(chestTiers.get(0));
    }

    public static ChestTier getChestTier(ItemStack item) {
        // Non-recycler items also yield the first tier, so callers that must tell them apart
        // should call isRecyclerChest first.
        if (!isRecyclerChest(item)) {
            return chestTiers.get(0); // Default to first tier
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.getPersistentDataContainer().has(TIER_KEY, PersistentDataType.INTEGER)) {
            int tierId = meta.getPersistentDataContainer().get(TIER_KEY, PersistentDataType.INTEGER);
            return getChestTierById(tierId);
        }

        return chestTiers.get(0); // Default to first tier
    }

    public static ChestTier getChestTier(Location location) {
        // A null location or a block without tile state, such as air after the chest is broken,
        // gives the first tier.
        if (location == null || !(location.getBlock().getState() instanceof TileState)) {
            return chestTiers.get(0); // Default to first tier
        }

        TileState state = (TileState) location.getBlock().getState();
        if (state.getPersistentDataContainer().has(TIER_KEY, PersistentDataType.INTEGER)) {
            int tierId = state.getPersistentDataContainer().get(TIER_KEY, PersistentDataType.INTEGER);
            return getChestTierById(tierId);
        }

        return chestTiers.get(0); // Default to first tier
    }

    // Wrapper method to create a hologram using the HologramManager
    public static void createHologram(Location location, ChestTier tier) {
        // With no manager set the call is a silent no-op and no hologram appears.
        if (hologramManager != null) {
            hologramManager.createHologram(location, tier);
        }
    }

    // Create a hologram for the first tier
    public static void createHologram(Location location) {
        createHologram(location, chestTiers.get(0));
    }

    // Wrapper method to remove a hologram using the HologramManager
    public static void removeHologram(Location location) {
        if (hologramManager != null) {
            hologramManager.removeHologram(location);
        }
    }

    // Restore a hologram using the tier stored in the block at the location
    public static void restoreHologram(Location location) {
        // The tier comes from the block's own tag so the restored text matches the placed chest;
        // an untagged block gets the first tier's text.
        ChestTier tier = getChestTier(location);
        restoreHologram(location, tier);
    }

    // Wrapper method to restore a hologram using the HologramManager
    public static void restoreHologram(Location location, ChestTier tier) {
        if (hologramManager != null) {
            // The manager skips this when holograms are disabled and otherwise replaces any
            // hologram already at the spot.
            hologramManager.restoreHologram(location, tier);
        }
    }

    public static boolean isRecyclerChest(ItemStack item) {
        // Four checks must all pass in order: meta present, one of the three chest types, the
        // marker tag, and the name text.
        if (item == null || !item.hasItemMeta()) {
            return false;
        }

        if (item.getType() != Material.CHEST &&
                item.getType() != Material.TRAPPED_CHEST &&
                item.getType() != Material.ENDER_CHEST) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }

        if (!meta.getPersistentDataContainer().has(RECYCLER_KEY, PersistentDataType.INTEGER)) {
            return false;
        }

        String displayName = meta.getDisplayName();
        // Stripping colour codes lets a name like "Advanced Recycler Chest" match whatever colours
        // surround it; an item renamed without that text fails.
        return displayName != null && ChatColor.stripColor(displayName).contains("Recycler Chest");
    }
}
