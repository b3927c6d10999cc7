package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.Console;

/** Jobs 1, 2 and 25: enable, disable and restart, restore on start. */
class StartTest extends ServerTest {

    @Test
    void enablesWithVaultWritingItsFilesAndCommands() throws Exception {
        assertHas(String.join("\n", printed), "Recycler Premium has been enabled!");
        assertHas(file("config.yml"), "chest-tiers:", "Ultimate", "legacy_hologram_cleanup: true");
        assertHas(file("boosters.yml"), "Weekend Evening Bonus", "Weekday Lunch Break");
        for (String name : new String[] {"chests.yml", "auto-recycle.yml", "statistics.yml", "hologram_prefs.yml"}) {
            assertTrue(Files.exists(data(name)), name);
        }
        assertHas(run("console recycleradmin help"), "Recycler Admin Commands");
        assertHas(run("join Steve", "/recycler help"), "/recycler open");
    }

    @Test
    void refusesToStartWithoutVault() throws Exception {
        // A separate folder keeps its data apart from the server already started with Vault; its
        // output still lands in printed.
        Console withoutVault = new Console(folder.resolve("other").toFile(), false, printed::add);
        assertHas(String.join("\n", printed), "Vault not found! Disabling plugin...");
        assertFalse(((JavaPlugin) withoutVault.getPlugin()).isEnabled());
    }

    @Test
    void reloadSavesAndRestoresEveryPlayerChoice() throws Exception {
        run("join Steve", "give IRON_INGOT 2", "/recycler open", "shift 54", "close",
                "/recycler auto toggle", "/recycler auto add DIAMOND", "/recycler hologram",
                "console recycleradmin give Steve Elite", "place 5 64 5",
                "console recycleradmin booster player Steve 2 30");
        // With the file gone, its DIAMOND entry can only come back if reload saves from memory
        // before loading.
        Files.delete(data("auto-recycle.yml"));
        run("reload", "tick 40");
        assertHas(file("auto-recycle.yml"), "DIAMOND");
        String after = run("/recycler stats", "/recycler auto list", "/recycler boosters", "entities");
        // The hologram stands 1.3 above the centre of the chest block, so a chest placed at (5,
        // 64, 5) gives (5.5, 65.3, 5.5).
        assertHas(after, "Items recycled: 2", "• DIAMOND", "Your personal booster: +100%",
                "ArmorStand 'Elite ✦ Recycler Chest ✦' at (5.5, 65.3, 5.5) (hidden from Steve)");
        assertHas(file("chests.yml"), "tier: 3");
    }

    @Test
    void restoreMarksChestsAgainAndDropsThoseThatAreGone() throws Exception {
        run("join Steve op", "/recycleradmin give Steve Advanced", "place 1 64 1", "/recycleradmin give Steve 2", "place 7 64 7");
        // Removing one chest and turning the other into a trapped chest clears its name and data,
        // so restore must drop the first and mark the second again.
        console.getServer().getWorld("world").getBlockAt(7, 64, 7).setType(Material.AIR);
        console.getServer().getWorld("world").getBlockAt(1, 64, 1).setType(Material.TRAPPED_CHEST);
        String restored = run("reload", "tick 40", "entities", "tick 40");
        // Splitting with limit -1 keeps trailing pieces, so pieces minus one counts the matches;
        // exactly one hologram means none was doubled.
        assertEquals(1, restored.split("\\[entities] ArmorStand 'Advanced", -1).length - 1, restored);
        assertHas(restored, "particle SOUL_FIRE_FLAME x1 at (1.5, 65.1, 1.5)");
        assertLacks(file("chests.yml"), "x: 7.0");
        assertHas(run("use 1 64 1"), "opened 'Recycler Advanced'");
    }

    @Test
    void badEntriesInTheDataFilesAreSkippedAndTheRestLoads() throws Exception {
        run("join Steve");
        // The offline UUID follows from the name, so Steve keeps it on the next server.
        String steve = player("Steve").getUniqueId().toString();
        run("stop");
        write("auto-recycle.yml", "players:\n  not-a-uuid:\n    enabled: true\n  " + steve
                + ":\n    enabled: true\n    items:\n    - GOLD_INGOT\n    - MOON_ROCK\n");
        write("statistics.yml", "players:\n  bad:\n    items_recycled: 9\n  " + steve + ":\n    items_recycled: 4\n"
                + "    items:\n      EMERALD: 3\n      MOON_ROCK: 1\nglobal:\n  items:\n    MOON_ROCK: 2\n");
        write("hologram_prefs.yml", "hidden_holograms:\n- nope\n- " + steve + "\n");
        write("boosters.yml", "players:\n  nobody:\n    multiplier: 2.0\n    expiration_time: 99999999999999\n");
        write("chests.yml", "locations:\n  '0':\n    world: nether\n    x: 1.0\n    y: 1.0\n    z: 1.0\n");
        // Swaps a valid material for an unknown one so the config loader has one to report.
        write("config.yml", file("config.yml").replace("COAL: 1.0", "MOON_ROCK: 1.0"));
        console = new Console(folder.toFile(), true, printed::add);
        // Startup warnings reach printed before run() is called, so they are joined in by hand.
        String out = String.join("\n", printed) + run("join Steve", "/recycler auto list", "/recycler stats", "/recycler hologram", "tick 40");
        assertHas(out, "Invalid UUID in auto-recycle data: not-a-uuid", "Invalid material name in auto-recycle data: MOON_ROCK",
                "Invalid UUID in statistics: bad", "Invalid material name in statistics: MOON_ROCK",
                "Invalid material name in global statistics: MOON_ROCK", "Invalid UUID in hologram preferences: nope",
                "Invalid UUID in boosters.yml: nobody", "Invalid material in config: MOON_ROCK", "Recycler Premium has been enabled!",
                "• GOLD_INGOT", "Items recycled: 4", "Most recycled item: EMERALD (3 items)", "holograms are now visible");
        assertLacks(file("chests.yml"), "nether");
    }
}
