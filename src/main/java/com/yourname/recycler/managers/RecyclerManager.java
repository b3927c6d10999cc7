/*
 * Prices items using the "recycle-values" config section and pays players through the plugin's
 * economy when they recycle, with a per-player cooldown. recycleItem first calls canRecycle to
 * check the "recycler.use" permission and the cooldown. It then computes the payout with
 * getRecycleValue and, when that is positive, starts the cooldown, empties the stack, deposits the
 * money and sends the configured message.
 */
package com.yourname.recycler.managers;

import com.yourname.recycler.Recycler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecyclerManager {
    private final Recycler plugin;
    private final Map<Material, Double> recycleValues;
    /**
     * Player name to the epoch milliseconds of their last paid recycle.
     */
    private final Map<String, Long> cooldowns;
    /**
     * Read once at construction, so loadRecycleValues can be re-run to refresh prices but the
     * cooldown stays as first read.
     */
    private final int cooldownSeconds;

    public RecyclerManager(Recycler plugin) {
        this.plugin = plugin;
        this.recycleValues = new HashMap<>();
        this.cooldowns = new ConcurrentHashMap<>();
        this.cooldownSeconds = plugin.getConfig().getInt("settings.cooldown_seconds", 3);
        loadRecycleValues();
    }

    public void loadRecycleValues() {
        recycleValues.clear();
        ConfigurationSection valueSection = plugin.getConfig().getConfigurationSection("recycle-values");
        if (valueSection == null) return;

        for (String key : valueSection.getKeys(false)) {
            try {
                // Config keys are matched case-insensitively; unknown names are logged and skipped
                // without affecting the others.
                Material material = Material.valueOf(key.toUpperCase());
                double value = valueSection.getDouble(key);
                recycleValues.put(material, value);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid material in config: " + key);
            }
        }
    }

    public boolean canRecycle(Player player) {
        if (!player.hasPermission("recycler.use")) {
            return false;
        }

        Long lastUse = cooldowns.get(player.getName());
        // With the default 3 seconds the window is 3000 ms, so a second use 2999 ms after the last
        // paid one is refused.
        if (lastUse != null && System.currentTimeMillis() - lastUse < cooldownSeconds * 1000L) {
            return false;
        }

        return true;
    }

    public double getRecycleValue(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return 0;
        }

        Double baseValue = recycleValues.get(item.getType());
        if (baseValue == null) return 0;

        // Calculate durability-based value reduction
        if (item.getType().getMaxDurability() > 0) {
            // getDurability is the damage taken, so the value scales with remaining durability:
            // base 10, max 250, damage 50 gives 10 × 0.8 = 8, then 9.6 if enchanted, times the
            // stack amount.
            double durabilityPercent = 1.0 - ((double) item.getDurability() / item.getType().getMaxDurability());
            baseValue *= durabilityPercent;
        }

        // Apply enchantment bonus if present
        if (!item.getEnchantments().isEmpty()) {
            baseValue *= 1.2; // 20% bonus for enchanted items
        }

        // Clamps negative results, such as damage above the maximum or a negative configured
        // price, to 0.
        return Math.max(0, baseValue * item.getAmount());
    }

    public void recycleItem(Player player, ItemStack item) {
        if (!canRecycle(player)) {
            return;
        }

        double value = getRecycleValue(item);
        if (value <= 0) {
            return;
        }

        // The cooldown starts only after a payable item, so refused or worthless items do not
        // trigger it.
        cooldowns.put(player.getName(), System.currentTimeMillis());
        // Empties the caller's stack before payment; the value was already computed from its
        // amount.
        item.setAmount(0);
        plugin.getEconomy().depositPlayer(player, value);

        String message = plugin.getConfig().getString("messages.recycle-success", "&aRecycled items for &e$%amount%");
        message = message.replace("%amount%", String.format("%.2f", value));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
