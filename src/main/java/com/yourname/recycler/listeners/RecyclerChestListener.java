package com.yourname.recycler.listeners;

import com.yourname.recycler.Recycler;
import com.yourname.recycler.utils.RecyclerChestCreator;
import com.yourname.recycler.utils.RecyclerChestCreator.ChestTier;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Bukkit listener for recycler chests in the world: placing one registers it, right-clicking it
 * opens the recycler of its tier, and breaking it unregisters it and drops the chest item again.
 * A joining player gets the hologram visibility they chose.
 */
public class RecyclerChestListener implements Listener {

    private final Recycler plugin;

    public RecyclerChestListener(Recycler plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        if (!RecyclerChestCreator.isRecyclerChest(item)) {
            return;
        }

        // The tier travels on the item; it is registered before verifyChest, which reads it to
        // mark and name the block.
        ChestTier tier = RecyclerChestCreator.getChestTier(item);
        // Registering before verifyChest and createHologram matters: both work from the tier
        // stored for this location.
        Location location = event.getBlockPlaced().getLocation();
        plugin.getChestManager().addRecyclerChest(location, tier);
        plugin.getChestManager().verifyChest(location);
        RecyclerChestCreator.createHologram(location, tier);
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onChestOpen(PlayerInteractEvent event) {
        // Only right-clicks on a block count, and the null check guards clicks that have no block.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) {
            return;
        }

        Location location = event.getClickedBlock().getLocation();
        // Plain chests fall through here and open as usual.
        if (!plugin.getChestManager().isRecyclerChest(location)) {
            return;
        }

        // Cancelling keeps the chest's own inventory closed; the recycler opens in its place.
        event.setCancelled(true);
        // The tier comes from the registry for this location, not from the block.
        plugin.getRecyclerGUI().openGUI(event.getPlayer(), plugin.getChestManager().getChestTier(location));
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onBlockBreak(BlockBreakEvent event) {
        Location location = event.getBlock().getLocation();
        if (!plugin.getChestManager().isRecyclerChest(location)) {
            return;
        }

        // The tier is read before the chest is unregistered, so the dropped item keeps it.
        ChestTier tier = plugin.getChestManager().getChestTier(location);
        plugin.getChestManager().removeRecyclerChest(location);
        // The hologram is keyed by the same location, so it goes along with the registry entry.
        RecyclerChestCreator.removeHologram(location);

        // The recycler chest item of the tier drops instead of a plain chest.
        event.setDropItems(false);
        // The chest item carries the tier, so placing it again restores the same tier.
        location.getWorld().dropItemNaturally(location, RecyclerChestCreator.createRecyclerChest(tier));
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // On join the visibility saved for this player is applied, so holograms stay hidden after
        // a rejoin.
        plugin.getHologramManager().applyHologramVisibility(event.getPlayer());
    }
}
