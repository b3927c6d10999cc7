/*
 * Covers the recycler inventory: clicks, drags, locked slots, the running total, payout and
 * hand-back on close, and tier, booster and bonus effects on payout. It also covers timed
 * auto-recycling, the worth line shown when an item leaves a player's inventory, and the
 * recycleItem API called by reflection. Bukkit events are fired directly, and the printed lines
 * are read from printed.
 */
package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 6, 11, 28 and 29: the recycler inventory, auto-recycling, the worth line and the API. */
class RecyclingTest extends ServerTest {

    @Test
    void recyclerInventoryPaysOnCloseAndHandsBackTheRest() throws Exception {
        run("join Steve", "give IRON_INGOT 10", "give GOLD_INGOT 4", "give DIRT 3", "give EMERALD 6", "/recycler open");
        // Slot 54 is the player's first slot below the 54-slot view; moving its 10 iron into slot
        // 0 gives 10 × $5.00 = $50.00.
        assertHas(run("click 54", "click 0", "inv"), "49: SUNFLOWER x1 'Total value: $50.00'");
        // Gold adds 4 × $8.00 = $32.00 and the six emeralds split by the drag add $120.00, so $50
        // + $32 + $120 = $202.00; the dirt adds nothing.
        assertHas(run("shift 55", "shift 56", "click 57", "drag 3 4", "inv"),
                "1: GOLD_INGOT x4", "2: DIRT x3", "3: EMERALD x3", "4: EMERALD x3", "Total value: $202.00");
        // On close, the dirt goes back to the player, and 10 + 4 + 6 = 20 items are counted.
        assertHas(run("close", "balance", "inv", "/recycler stats"), "[Steve] Recycled items for $202.00",
                "Steve: $202.00", "slot 0: DIRT x3", "Items recycled: 20");
    }

    @Test
    void lockedSlotsAndUnrecyclableCursorAreRefused() {
        run("join Steve", "give DIRT 1", "give IRON_INGOT 1", "perm recycler.gui.use false", "/recycler open");
        // Without recycler.gui.use, the click picks nothing up.
        assertHas(run("click 55", "inv"), "cursor: null");
        run("perm recycler.gui.use true", "click 55");
        // A drag over locked slot 45 leaves the iron on the cursor, and the value display stays in
        // slot 49.
        assertHas(run("click 49", "drag 45 0", "inv"), "cursor: IRON_INGOT x1", "49: SUNFLOWER");
        // Dirt cannot go into a recycling slot, so it stays on the cursor with a message.
        assertHas(run("click 55", "click 54", "click 1", "inv"), "This item cannot be recycled!", "cursor: DIRT x1");
    }

    @Test
    void tierBoosterAndBonusChanceShapeThePayout() throws Exception {
        // A bonus chance of 1.0 returns one item for every recycled material.
        write("config.yml", file("config.yml").replace("bonus_chance: 0.05", "bonus_chance: 1.0"));
        run("join Steve op", "console recycleradmin reload", "console recycleradmin booster player Steve 2 10",
                "console recycleradmin give Steve Advanced", "place 2 64 2", "give IRON_INGOT 10", "use 2 64 2", "shift 54");
        // 10 iron at $5.00 is $50.00, × 1.5 Advanced × 2 booster = $150.00, and the single
        // material iron comes back as one bonus ingot.
        assertHas(run("close", "balance", "inv"), "Recycled items for $150.00 (+50% tier, +100% boost)",
                "Your Advanced recycler returned 1 items!", "Steve: $150.00", "IRON_INGOT x1");
    }

    @Test
    void autoRecyclingSellsListedMaterialsAtMostOnceInThreeSeconds() {
        run("join Steve", "/recycler auto toggle", "/recycler auto add IRON_INGOT", "give IRON_INGOT 10", "give DIAMOND 1");
        // Only the listed iron is sold, for 10 × $5.00 = $50.00; the diamond stays.
        assertHas(run("tick 20", "balance", "inv"), "Automatically recycled items for $50.00", "Steve: $50.00", "DIAMOND x1");
        // A second pass within three seconds sells nothing.
        assertLacks(run("give IRON_INGOT 2", "tick 20"), "Automatically recycled");
        run("join Alex", "/recycler auto toggle", "/recycler auto add IRON_INGOT", "give IRON_INGOT 2", "perm recycler.auto false");
        // perm applies to Alex, the last player to join, so without recycler.auto his iron is not
        // sold.
        assertLacks(run("tick 20", "balance"), "Automatically recycled items for $10.00", "Alex: $10.00");
    }

    @Test
    void itemMovedFromAPlayersInventoryShowsItsWorth() {
        run("join Steve");
        Player steve = player("Steve");
        Inventory hopper = new Inventory(null, 5, "Hopper");
        console.getServer().getPluginManager().callEvent(
                new InventoryMoveItemEvent(steve.getInventory(), new ItemStack(Material.IRON_INGOT, 4), hopper, true));
        run("console recycleradmin booster server Event 1.5 10");
        console.getServer().getPluginManager().callEvent(
                new InventoryMoveItemEvent(steve.getInventory(), new ItemStack(Material.GOLD_INGOT, 1), hopper, true));
        console.getServer().getPluginManager().callEvent(
                new InventoryMoveItemEvent(hopper, new ItemStack(Material.DIAMOND, 1), steve.getInventory(), true));
        String out = String.join("\n", printed);
        assertHas(out, "[Steve action bar] Worth: $20.00", "[Steve action bar] Worth: $12.00 (+50%)");
        assertLacks(out, "$25.00");
    }

    @Test
    void apiRecycleItemPaysOnceThenWaitsForTheCooldown() throws Exception {
        // perm removes recycler.use from Alex, who joined last.
        run("join Steve", "join Alex", "perm recycler.use false");
        // Fetched by reflection, through the plugin's runtime class and method names.
        Object manager = console.getPlugin().getClass().getMethod("getRecyclerManager").invoke(console.getPlugin());
        java.lang.reflect.Method recycleItem = manager.getClass().getMethod("recycleItem", Player.class, ItemStack.class);
        ItemStack dirt = new ItemStack(Material.DIRT, 5);
        ItemStack iron = new ItemStack(Material.IRON_INGOT, 10);
        ItemStack more = new ItemStack(Material.IRON_INGOT, 10);
        ItemStack alexIron = new ItemStack(Material.IRON_INGOT, 1);
        recycleItem.invoke(manager, player("Steve"), dirt);
        recycleItem.invoke(manager, player("Steve"), iron);
        recycleItem.invoke(manager, player("Steve"), more);
        recycleItem.invoke(manager, player("Alex"), alexIron);
        // Dirt has no value and is left at 5.
        assertEquals(5, dirt.getAmount());
        // The first iron stack is used up and paid for.
        assertEquals(0, iron.getAmount());
        // The second iron call, right after the first, falls inside the cooldown and takes
        // nothing.
        assertEquals(10, more.getAmount());
        assertEquals(1, alexIron.getAmount());
        run("as Steve", "balance", "as Alex", "balance");
        // Steve is paid once, $50.00, and Alex nothing.
        assertHas(String.join("\n", printed), "[Steve] Recycled items for $50.00", "Steve: $50.00", "Alex: $0.00");
    }
}
