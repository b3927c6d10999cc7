/*
 * Checks recycler chests in the world. Placing one saves it to chests.yml, stamps the block's
 * persistent data and custom name, and spawns an armor-stand hologram above it. Right-clicking
 * opens the recycler of the chest's tier, and breaking it removes the saved entry and the hologram
 * and drops the tier's item. Each tier's particle effect is also checked.
 */
package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Chest;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Jobs 21-24: recycler chests placed, used and broken in the world, and their particles. */
class ChestTest extends ServerTest {

    @Test
    void placedChestIsRegisteredMarkedNamedAndLabelled() throws Exception {
        assertHas(run("join Steve op", "/recycleradmin give Steve Ultimate", "place 10 64 10", "entities"),
                "[entities] ArmorStand 'Ultimate ✦ Recycler Chest ✦' at (10.5, 65.3, 10.5)");
        assertHas(file("chests.yml"), "world: world", "x: 10.0", "y: 64.0", "tier: 4");
        Chest state = (Chest) console.getServer().getWorld("world").getBlockAt(10, 64, 10).getState();
        PersistentDataContainer data = state.getPersistentDataContainer();
        // Both keys are under the plugin's namespace: a flag of 1 marks a recycler chest, and the
        // second key holds the tier number.
        assertEquals(1, data.get(new NamespacedKey(console.getPlugin(), "recycler_chest"), PersistentDataType.INTEGER));
        assertEquals(4, data.get(new NamespacedKey(console.getPlugin(), "chest_tier"), PersistentDataType.INTEGER));
        assertEquals("Ultimate Recycler Chest", ChatColor.stripColor(state.getCustomName()));
        // Placing a second chest leaves the first hologram in place, one per chest.
        assertHas(run("/recycleradmin give Steve Elite", "place 11 64 10", "entities"),
                "[entities] ArmorStand 'Ultimate ✦ Recycler Chest ✦' at (10.5, 65.3, 10.5)",
                "[entities] ArmorStand 'Elite ✦ Recycler Chest ✦' at (11.5, 65.3, 10.5)");
    }

    @Test
    void rightClickOpensTheRecyclerOfTheChestsTier() {
        run("join Steve op", "/recycleradmin give Steve Elite", "place 3 64 3", "give CHEST", "place 8 64 8");
        // A plain chest opens as usual, while the recycler chest opens the recycler titled for its
        // tier.
        assertHas(run("use 8 64 8"), "opened 'Chest'");
        assertHas(run("close", "use 3 64 3"), "opened 'Recycler Elite'");
        // Two diamonds at $25.00 each are $50.00, and Elite's +100% doubles that to $100.00.
        assertHas(run("give DIAMOND 2", "shift 54", "close"), "Recycled items for $100.00 (+100% tier)");
    }

    @Test
    void brokenChestLeavesTheFileLosesItsHologramAndDropsItsItem() throws Exception {
        run("join Steve op", "/recycleradmin give Steve Advanced", "place 4 64 4");
        String broken = run("break 4 64 4", "entities");
        assertHas(broken, "removed ArmorStand 'Advanced ✦ Recycler Chest ✦'",
                "[entities] Item TRAPPED_CHEST x1 'Advanced Recycler Chest' at (4.0, 64.0, 4.0)");
        // The only drop is the named tier item; no unnamed trapped chest appears, because the
        // block's own drop is turned off.
        assertLacks(broken, "[entities] ArmorStand", "Item TRAPPED_CHEST x1 at");
        assertLacks(file("chests.yml"), "x: 4.0");
    }

    @Test
    void eachTierHasItsParticlesEveryFortyTicks() {
        run("join Steve op");
        for (int tier = 1; tier <= 4; tier++) {
            // Places the tier 1 to 4 chests at x 10, 20, 30 and 40.
            run("/recycleradmin give Steve " + tier, "place " + tier * 10 + " 64 0");
        }
        String particles = run("tick 40");
        assertHas(particles, "particle END_ROD x1 at (10.5, 65.1, 0.5)", "particle SOUL_FIRE_FLAME x1 at (20.5, 65.1, 0.5)",
                "particle SOUL x3 at (30.5, 65.1, 0.5)", "particle TOTEM_OF_UNDYING x2 at (40.5, 65.1, 0.5)");
        // Exactly four particle lines in 40 ticks, one per chest.
        assertEquals(4, particles.split("particle", -1).length - 1, particles);
    }
}
