/*
 * Guards the recycler GUI, which is recognised when the open view's title contains the configured
 * title, and pays the player when it closes. The click and drag handlers keep items in recycling
 * slots only, refuse cursor items with no recycle value, and refresh the shown value one tick
 * later. Shift-clicks from the player's own inventory are moved by hand into the first empty
 * recycling slot. On close, each recycling slot is either paid out, at base value times the tier
 * multiplier times the booster multiplier, or handed back; bonus items and money are then given,
 * with the tier found by matching tier names inside the title.
 */
package com.yourname.recycler.listeners;

import com.yourname.recycler.Recycler;
import com.yourname.recycler.utils.RecyclerChestCreator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class RecyclerListener implements Listener {

    private final Recycler plugin;

    public RecyclerListener(Recycler plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        String inventoryTitle = event.getView().getTitle();
        // The configured title is colour-translated before the substring test, so extra text
        // around it in the view title still matches; the drag and close handlers repeat the same
        // test.
        if (!inventoryTitle.contains(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("settings.gui_title", "&8Recycler")))) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // Without the permission, every click anywhere in the recycler view is cancelled,
        // including clicks in the player's own inventory.
        if (!player.hasPermission("recycler.gui.use")) {
            event.setCancelled(true);
            return;
        }

        // Determine which tier of recycler this is
        RecyclerChestCreator.ChestTier tier = determineChestTierFromTitle(inventoryTitle);
        // Reject clicks while holding a non-recyclable item on the cursor
        ItemStack cursor = event.getCursor();
        // This check runs before any slot check, so a cursor item worth 0 or less cancels the
        // click in either inventory and sends the message on every such click.
        if (cursor != null && cursor.getType() != Material.AIR) {
            double value = plugin.getRecyclerManager().getRecycleValue(cursor);
            if (value <= 0) {
                String cantRecycleMsg = plugin.getConfig().getString("messages.cannot-recycle-hover", "&cThis item cannot be recycled!");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', cantRecycleMsg));
                event.setCancelled(true);
                return;
            }
        }

        // A null clicked inventory means the click landed outside both inventories, and it is
        // cancelled.
        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            return;
        }

        // Clicking in top inventory (recycler)
        if (event.getClickedInventory().equals(event.getView().getTopInventory())) {
            // Only allow interaction with recycling slots
            if (!plugin.getRecyclerGUI().isRecyclingSlot(event.getSlot())) {
                // Clicks on top-inventory slots that are not recycling slots are cancelled, so
                // their contents cannot be taken or replaced.
                event.setCancelled(true);
                return;
            }

            // Update value on the next tick to let the item be placed/removed
            // The value is recalculated one tick later because the clicked item only lands or
            // leaves after this event finishes; reading the inventory now would show the old
            // contents.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // event.getInventory() is the top recycler inventory, which is why it is passed
                // here.
                plugin.getRecyclerGUI().calculateAndUpdateValue(event.getInventory(), player, tier);
            });
        }

        // Clicking in bottom inventory (player inventory)
        if (event.getClickedInventory().equals(event.getView().getBottomInventory())) {
            // Allow normal inventory interaction
            if (event.isShiftClick()) {
                // The default shift-move is cancelled and redone below, so the stack can only land
                // in a recycling slot. If none is empty, the item stays where it was. The stack's
                // recycle value is not checked here; a worthless stack is handed back on close.
                event.setCancelled(true);
                // Move item to first available recycling slot
                ItemStack clickedItem = event.getCurrentItem();
                if (clickedItem != null && clickedItem.getType() != Material.AIR) {
                    Inventory topInv = event.getView().getTopInventory();
                    boolean placed = false;
                    
                    for (int slot = 0; slot < topInv.getSize(); slot++) {
                        if (plugin.getRecyclerGUI().isRecyclingSlot(slot) && topInv.getItem(slot) == null) {
                            // Move the whole stack into the recycling slot
                            topInv.setItem(slot, clickedItem.clone());
                            // Remove the stack from the player inventory
                            clickedItem.setAmount(0);
                            // Setting the source stack to 0 empties the player's slot, and the
                            // clone keeps the full amount in the recycler.
                            placed = true;
                            break;
                        }
                    }
                    if (placed) {
                        // This update is immediate rather than scheduled, because setItem has
                        // already changed the contents.
                        plugin.getRecyclerGUI().calculateAndUpdateValue(topInv, player, tier);
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryDrag(InventoryDragEvent event) {
        String inventoryTitle = event.getView().getTitle();
        if (!inventoryTitle.contains(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("settings.gui_title", "&8Recycler")))) {
            return;
        }

        // Raw slots below the top inventory's size are top-inventory slots with the same numbers,
        // so isRecyclingSlot can test them directly. With a 27-slot top, raw slot 30 is in the
        // player inventory and is allowed.
        for (int slot : event.getRawSlots()) {
            // Only allow dragging into recycling slots
            if (slot < event.getView().getTopInventory().getSize() && 
                !plugin.getRecyclerGUI().isRecyclingSlot(slot)) {
                event.setCancelled(true);
                return;
            }
        }
        // Update value after drag completes
        Player player = (Player) event.getWhoClicked();
        RecyclerChestCreator.ChestTier tier = determineChestTierFromTitle(inventoryTitle);
        // As with clicks, the value is recalculated one tick later, after the dragged items have
        // landed.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            plugin.getRecyclerGUI().calculateAndUpdateValue(event.getInventory(), player, tier);
        });
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClose(InventoryCloseEvent event) {
        String inventoryTitle = event.getView().getTitle();
        if (!inventoryTitle.contains(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("settings.gui_title", "&8Recycler")))) {
            return;
        }

        Player player = (Player) event.getPlayer();
        Inventory inv = event.getInventory();
        RecyclerChestCreator.ChestTier tier = determineChestTierFromTitle(inventoryTitle);
        
        // Process all remaining items and calculate total
        double totalValue = 0;
        // This map totals the amounts per material across slots, so stacks of 64 and 10 of one
        // material give 74, and that total is passed to handleBonusItems.
        Map<Material, Integer> recycledItems = new HashMap<>();
        
        for (int slot = 0; slot < inv.getSize(); slot++) {
            if (!plugin.getRecyclerGUI().isRecyclingSlot(slot)) continue;
            
            ItemStack item = inv.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;

            double baseValue = plugin.getRecyclerManager().getRecycleValue(item);
            if (baseValue > 0) {
                // Apply both tier and booster multipliers
                double tierMultiplier = tier.getValueMultiplier();
                double boosterMultiplier = plugin.getBoosterManager().getTotalBoosterMultiplier(player.getUniqueId());
                // For example, a base of 2.0 with tier 1.5 and booster 1.2 gives 3.6. The booster
                // is looked up again for every slot.
                double itemValue = baseValue * tierMultiplier * boosterMultiplier;
                
                totalValue += itemValue;
                
                // Track recycled items for bonus calculations
                recycledItems.put(item.getType(), 
                    recycledItems.getOrDefault(item.getType(), 0) + item.getAmount());

                // Record statistics
                plugin.getStatisticsManager().recordRecycle(player, item, itemValue);
            } else {
                // Return non-recyclable items to player
                player.getInventory().addItem(item).values().forEach(leftover -> 
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover));
            }

            // The slot has been recycled or handed back, so it is emptied
            inv.setItem(slot, null);
        }
        // Handle bonus items before giving money
        if (!recycledItems.isEmpty()) {
            // Bonus items are only computed when at least one slot was paid out.
            List<ItemStack> bonusItems = plugin.getRecyclerGUI().handleBonusItems(recycledItems, tier);
            if (!bonusItems.isEmpty()) {
                // Give bonus items to player
                for (ItemStack bonusItem : bonusItems) {
                    player.getInventory().addItem(bonusItem).values().forEach(leftover ->
                        player.getWorld().dropItemNaturally(player.getLocation(), leftover));
                }
                
                String bonusMessage = plugin.getConfig().getString("messages.bonus-items", 
                    "&aYour %tier% recycler returned &e%count% &aitems!");
                // The tier name is translated and then stripped, so %tier% carries no colour codes
                // of its own; the configured message supplies the colours.
                bonusMessage = bonusMessage.replace("%tier%", ChatColor.stripColor(
                    ChatColor.translateAlternateColorCodes('&', tier.getDisplayName())));
                
                // %count% is the sum of stack amounts, not the number of bonus stacks.
                int totalBonus = bonusItems.stream().mapToInt(ItemStack::getAmount).sum();
                bonusMessage = bonusMessage.replace("%count%", String.valueOf(totalBonus));
                
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', bonusMessage));
            }
        }
        // No money and no message are given when nothing had a positive value.
        if (totalValue > 0) {
            // Give money to player
            plugin.getEconomy().depositPlayer(player, totalValue);
            // Both multipliers are read again only to build the message; the deposited total
            // already includes them.
            double tierMultiplier = tier.getValueMultiplier();
            double boosterMultiplier = plugin.getBoosterManager().getTotalBoosterMultiplier(player.getUniqueId());
            
            String message;
            // The boosted message is used only when a multiplier is above 1.0; multipliers of 1.0
            // or below give the plain message.
            if (tierMultiplier > 1.0 || boosterMultiplier > 1.0) {
                message = plugin.getConfig().getString("messages.recycle-success-boosted", 
                    "&aRecycled items for &e$%amount% &a(%bonuses%)");
                    
                String bonuses = "";
                if (tierMultiplier > 1.0) {
                    // For example, tier 1.25 gives Math.round(25.0) = "+25% tier", and booster 1.5
                    // adds "+50% boost", joined with ", ".
                    bonuses += ChatColor.AQUA + "+" + Math.round((tierMultiplier - 1.0) * 100) + "% tier";
                }
                if (boosterMultiplier > 1.0) {
                    if (!bonuses.isEmpty()) bonuses += ", ";
                    bonuses += ChatColor.YELLOW + "+" + Math.round((boosterMultiplier - 1.0) * 100) + "% boost";
                }
                message = message.replace("%bonuses%", bonuses);
            } else {
                message = plugin.getConfig().getString("messages.recycle-success", "&aRecycled items for &e$%amount%");
            }
            // The total is formatted to two decimals, so 3.6 becomes "3.60".
            message = message.replace("%amount%", String.format("%.2f", totalValue));
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        // Only moves whose initiating inventory is held by a player are reported; the event itself
        // is never cancelled or changed.
        if (!(event.getInitiator().getHolder() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getInitiator().getHolder();
        ItemStack item = event.getItem();

        if (item != null && item.getType() != Material.AIR) {
            double baseValue = plugin.getRecyclerManager().getRecycleValue(item);
            if (baseValue > 0) {
                double boosterMultiplier = plugin.getBoosterManager().getTotalBoosterMultiplier(player.getUniqueId());
                // Unlike the close payout, this shown worth leaves out the tier multiplier. For
                // example, base 4.00 with booster 1.25 shows "$5.00 (+25%)".
                double boostedValue = baseValue * boosterMultiplier;
                String worthMsg;
                if (boosterMultiplier > 1.0) {
                    worthMsg = ChatColor.translateAlternateColorCodes('&', 
                        "&7Worth: &a$" + String.format("%.2f", boostedValue) + 
                        " &7(&e+" + Math.round((boosterMultiplier - 1.0) * 100) + "%&7)");
                } else {
                    worthMsg = ChatColor.translateAlternateColorCodes('&', 
                        "&7Worth: &a$" + String.format("%.2f", baseValue));
                }
                player.sendActionBar(Component.text(worthMsg));
            }
        }
    }

    /**
     * Determines the ChestTier based on the inventory title
     * @param inventoryTitle The title of the inventory
     * @return The ChestTier object corresponding to the title, or the first tier if not found
     */
    private RecyclerChestCreator.ChestTier determineChestTierFromTitle(String inventoryTitle) {
        // Default to first tier if no match
        RecyclerChestCreator.ChestTier defaultTier = RecyclerChestCreator.getChestTiers().isEmpty() ? null : RecyclerChestCreator.getChestTiers().get(0);
        
        // With no tiers configured, a new fallback tier with multiplier 1.0 is built and a warning
        // is logged on every call.
        if (defaultTier == null) {
            plugin.getLogger().warning("No chest tiers defined! Using default values.");
            return new RecyclerChestCreator.ChestTier(1, "&f&lBasic", 1.0, 0.0, 
                ChatColor.WHITE, Material.CHEST, false);
        }
        
        // Check for each tier name in the title
        for (RecyclerChestCreator.ChestTier tier : RecyclerChestCreator.getChestTiers()) {
            // Plain names are compared in list order and the first one found in the title wins. If
            // one tier's name is contained in another's, the earlier tier in the list can match
            // both titles.
            String tierName = ChatColor.stripColor(
                ChatColor.translateAlternateColorCodes('&', tier.getDisplayName()));
            if (inventoryTitle.contains(tierName)) {
                return tier;
            }
        }
        
        // If no match found, return the first tier
        return defaultTier;
    }
}
