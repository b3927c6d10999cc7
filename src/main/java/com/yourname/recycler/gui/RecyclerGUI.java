package com.yourname.recycler.gui;

import com.yourname.recycler.Recycler;
import com.yourname.recycler.utils.RecyclerChestCreator;
import com.yourname.recycler.utils.RecyclerChestCreator.ChestTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the recycler inventory: 45 recycling slots above a locked bottom row that holds the value
 * display. The title is the configured gui_title followed by the tier's name, which is how
 * RecyclerListener recognises the view and finds its tier.
 */
public class RecyclerGUI {
    /**
     * 54 slots is six rows; the first 45 take items and 45-53 are the locked row.
     */
    private static final int INVENTORY_SIZE = 54;
    // Slots 0-44 take items; the bottom row, 45-53, is locked.
    private static final int RECYCLING_SLOTS = 45;
    private static final int VALUE_DISPLAY_SLOT = 49;

    private final Recycler plugin;

    public RecyclerGUI(Recycler plugin) {
        this.plugin = plugin;
    }

    // Opens the recycler of the first tier
    public void openGUI(Player player) {
        openGUI(player, RecyclerChestCreator.getChestTiers().get(0));
    }

    public void openGUI(Player player, ChestTier tier) {
        // RecyclerListener finds the view and its tier by this title, so keep gui_title, one space
        // and the tier name in this order. With the default title and the Elite tier it reads
        // "Recycler Elite" once colours are stripped.
        String title = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("settings.gui_title", "&8Recycler"))
                + " " + ChatColor.translateAlternateColorCodes('&', tier.getDisplayName());
        Inventory inventory = Bukkit.createInventory(null, INVENTORY_SIZE, title);

        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        // A single space hides the pane's item name in the tooltip; an empty name would fall back
        // to the default one.
        meta.setDisplayName(" ");
        pane.setItemMeta(meta);
        for (int slot = RECYCLING_SLOTS; slot < INVENTORY_SIZE; slot++) {
            // Each locked slot gets its own clone, so no two slots share one stack object.
            inventory.setItem(slot, pane.clone());
        }

        // The sunflower is set before opening, so an empty recycler already shows $0.00.
        calculateAndUpdateValue(inventory, player, tier);
        player.openInventory(inventory);
    }

    public boolean isRecyclingSlot(int slot) {
        return slot >= 0 && slot < RECYCLING_SLOTS;
    }

    /**
     * Shows what closing the recycler pays now: each recycling slot's value times the tier and
     * booster multipliers, as RecyclerListener pays it on close.
     */
    public void calculateAndUpdateValue(Inventory inventory, Player player, ChestTier tier) {
        // Tier and booster multiply. For example Advanced 1.5 times a 2.0 booster gives 3.0, so 10
        // iron ingots at $5 show $150.00.
        double multiplier = tier.getValueMultiplier() * plugin.getBoosterManager().getTotalBoosterMultiplier(player.getUniqueId());
        double totalValue = 0;
        for (int slot = 0; slot < RECYCLING_SLOTS; slot++) {
            totalValue += plugin.getRecyclerManager().getRecycleValue(inventory.getItem(slot)) * multiplier;
        }

        ItemStack display = new ItemStack(Material.SUNFLOWER);
        ItemMeta meta = display.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "Total value: " + ChatColor.YELLOW + String.format("$%.2f", totalValue));
        display.setItemMeta(meta);
        inventory.setItem(VALUE_DISPLAY_SLOT, display);
    }

    /**
     * Each recycled material gives one item of it back with the tier's bonus chance, so a tier
     * with a chance of 0 never returns anything.
     */
    public List<ItemStack> handleBonusItems(Map<Material, Integer> recycledItems, ChestTier tier) {
        List<ItemStack> bonusItems = new ArrayList<>();
        for (Material material : recycledItems.keySet()) {
            // Math.random() is in [0, 1), so a chance of 1.0 always gives a bonus. It is one item
            // per material, however many were recycled.
            if (Math.random() < tier.getBonusChance()) {
                bonusItems.add(new ItemStack(material));
            }
        }
        return bonusItems;
    }
}
