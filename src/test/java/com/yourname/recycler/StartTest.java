package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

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
        Console withoutVault = new Console(folder.resolve("other").toFile(), false, printed::add);
        assertHas(String.join("\n", printed), "Vault not found! Disabling plugin...");
        assertFalse(((JavaPlugin) withoutVault.getPlugin()).isEnabled());
    }

    @Test
    void reloadSavesAndRestoresEveryPlayerChoice() throws Exception {
        run("join Steve", "give IRON_INGOT 2", "/recycler open", "shift 54", "close",
                "/recycler auto toggle", "/recycler auto add DIAMOND", "/recycler hologram",
                "console recycleradmin give Steve Elite", "place 5 64 5",
                "console recycleradmin booster player Steve 2 30", "reload", "tick 40");
        assertHas(file("auto-recycle.yml"), "DIAMOND");
        String after = run("/recycler stats", "/recycler auto list", "/recycler boosters", "entities");
        assertHas(after, "Items recycled: 2", "• DIAMOND", "Your personal booster: +100%",
                "ArmorStand 'Elite ✦ Recycler Chest ✦' at (5.5, 65.3, 5.5) (hidden from Steve)");
        assertHas(file("chests.yml"), "tier: 3");
    }

    @Test
    void restoreMarksChestsAgainAndDropsThoseThatAreGone() throws Exception {
        run("join Steve op", "console recycleradmin give Steve Advanced", "place 1 64 1");
        write("chests.yml", file("chests.yml") + "  '1':\n    world: world\n    x: 7.0\n    y: 64.0\n    z: 7.0\n    tier: 2\n");
        String restored = run("reload", "tick 40", "entities");
        assertEquals(1, restored.split("\\[entities] ArmorStand 'Advanced", -1).length - 1, restored);
        assertLacks(file("chests.yml"), "x: 7.0");
        assertHas(run("use 1 64 1"), "opened 'Recycler Advanced'");
    }
}
