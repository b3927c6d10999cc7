package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.Console;

class StartTest extends ServerTest {

    @Test
    void enablesWithVaultWritingItsFilesAndCommands() throws Exception {
        assertTrue(String.join("\n", printed).contains("Recycler Premium has been enabled!"));
        assertTrue(file("config.yml").contains("chest-tiers:"));
        assertTrue(file("boosters.yml").contains("Weekend Evening Bonus"));
        assertTrue(file("boosters.yml").contains("Weekday Lunch Break"));
        for (String name : new String[] {"chests.yml", "auto-recycle.yml", "statistics.yml", "hologram_prefs.yml"}) {
            assertTrue(Files.exists(folder.resolve("plugins/Recycler/" + name)), name);
        }
        assertTrue(run("console recycleradmin help").contains("Recycler Admin Commands"));
        assertTrue(run("join Steve", "/recycler help").contains("/recycler open"));
    }

    @Test
    void refusesToStartWithoutVault() throws Exception {
        Console withoutVault = new Console(folder.resolve("other").toFile(), false, printed::add);
        assertTrue(String.join("\n", printed).contains("Vault not found! Disabling plugin..."));
        assertFalse(((JavaPlugin) withoutVault.getPlugin()).isEnabled());
    }
}
