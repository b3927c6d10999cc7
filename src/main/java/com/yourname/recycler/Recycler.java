/*
 * Bootstraps the plugin: fills in missing config defaults, binds to a Vault economy, builds the
 * managers and GUI, clears old holograms, then registers listeners, a repeating particle task and
 * the two commands. Chest restoration is deferred by a scheduled task, so it runs after onEnable
 * has returned. The persistent-data keys mark recycler chests; the particle loop reads them, and
 * getters expose them with the managers. Any setup failure disables the plugin early, which is why
 * onDisable null-checks every manager before saving its data.
 */
package com.yourname.recycler;

import com.yourname.recycler.commands.RecyclerAdminCommand;
import com.yourname.recycler.commands.RecyclerCommand;
import com.yourname.recycler.gui.RecyclerGUI;
import com.yourname.recycler.listeners.RecyclerChestListener;
import com.yourname.recycler.listeners.RecyclerListener;
import com.yourname.recycler.managers.AutoRecycleManager;
import com.yourname.recycler.managers.BoosterManager;
import com.yourname.recycler.managers.RecyclerChestManager;
import com.yourname.recycler.managers.RecyclerManager;
import com.yourname.recycler.managers.StatisticsManager;
import com.yourname.recycler.utils.HologramManager;
import com.yourname.recycler.utils.RecyclerChestCreator;

import java.io.File;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Recycler extends JavaPlugin {

    /**
     * Assigned at the start of onEnable and never cleared, so getInstance returns null only before
     * the first enable.
     */
    private static Recycler instance;
    private Economy economy;

    private RecyclerManager recyclerManager;
    private RecyclerChestManager chestManager;
    private AutoRecycleManager autoRecycleManager;
    private StatisticsManager statisticsManager;
    private BoosterManager boosterManager;
    private RecyclerGUI recyclerGUI;
    private HologramManager hologramManager;

    /**
     * Built at field initialisation from this plugin, so both keys are namespaced by the plugin's
     * name; a chest counts as a recycler only when its tile-entity data holds an integer under
     * RECYCLER_KEY.
     */
    private final NamespacedKey RECYCLER_KEY = new NamespacedKey(this, "recycler_chest");
    private final NamespacedKey TIER_KEY = new NamespacedKey(this, "chest_tier");

    @Override
    public void onEnable() {
        // Set before any other setup so getInstance already returns this plugin for anything run
        // during the rest of enable.
        instance = this;

        try {
            saveDefaultConfig();

            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }

            if (!new File(getDataFolder(), "config.yml").exists()) {
                saveResource("config.yml", false);
            }

            // The default tiers are written only when the whole chest-tiers section is absent; a
            // partly filled section is left untouched.
            if (!getConfig().contains("chest-tiers")) {
                saveDefaultChestTiersConfig();
            }

            // The flag is added as true and saved, so a config without it gets a deep hologram
            // cleanup on this and later starts until it is set to false.
            if (!getConfig().contains("settings.legacy_hologram_cleanup")) {
                getConfig().set("settings.legacy_hologram_cleanup", true);
                saveConfig();
            }
        } catch (Exception e) {
            getLogger().severe("Failed to save default config!");
            getLogger().severe(e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        if (!setupEconomy()) {
            getLogger().severe("Vault not found! Disabling plugin...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The hologram manager is handed to the static chest creator before tiers are loaded and
        // before the other managers are built.
        try {
            hologramManager = new HologramManager(this);
            RecyclerChestCreator.setHologramManager(hologramManager);

            RecyclerChestCreator.loadChestTiers();

            recyclerManager = new RecyclerManager(this);
            chestManager = new RecyclerChestManager(this);
            autoRecycleManager = new AutoRecycleManager(this);
            statisticsManager = new StatisticsManager(this);
            boosterManager = new BoosterManager(this);
            recyclerGUI = new RecyclerGUI(this);

            // The fallback is true, matching the value written above when the key was missing.
            if (getConfig().getBoolean("settings.legacy_hologram_cleanup", true)) {
                getLogger().info("Performing deep hologram cleanup to remove legacy holograms...");
                hologramManager.performDeepCleanup();
            } else {
                getLogger().info("Cleaning up existing holograms...");
                hologramManager.removeAllHolograms();
            }

            // 40 ticks is two seconds at the normal 20 ticks per second; the chests are restored
            // first and only then are invalid locations pruned.
            getServer().getScheduler().runTaskLater(this, () -> {
                getLogger().info("Restoring recycler chests and holograms...");
                chestManager.restoreAllChests();

                chestManager.cleanupInvalidLocations();
            }, 40L);

            getServer().getPluginManager().registerEvents(new RecyclerListener(this), this);
            getServer().getPluginManager().registerEvents(new RecyclerChestListener(this), this);

            startRecyclerChestEffects();

            // getCommand returns null when the command is not declared in plugin.yml; a missing
            // recycler command disables the plugin, but a missing admin command only logs a
            // warning.
            if (getCommand("recycler") == null) {
                getLogger().severe("Failed to register command 'recycler'!");
                getServer().getPluginManager().disablePlugin(this);
                return;
            }

            RecyclerCommand recyclerCmd = new RecyclerCommand(this);
            getCommand("recycler").setExecutor(recyclerCmd);
            getCommand("recycler").setTabCompleter(recyclerCmd);

            if (getCommand("recycleradmin") != null) {
                RecyclerAdminCommand adminCmd = new RecyclerAdminCommand(this);
                getCommand("recycleradmin").setExecutor(adminCmd);
                getCommand("recycleradmin").setTabCompleter(adminCmd);
            } else {
                getLogger().warning("Failed to register command 'recycleradmin'! Admin features will not be available.");
            }

            getLogger().info("Recycler Premium has been enabled!");
        } catch (Exception e) {
            getLogger().severe("Failed to initialize plugin!");
            getLogger().severe(e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    /**
     * Starts at once and repeats every 40 ticks, spawning particles above each tracked location
     * that still holds a chest, trapped chest or ender chest tagged with RECYCLER_KEY; untagged or
     * replaced blocks are skipped.
     */
    private void startRecyclerChestEffects() {
        getServer().getScheduler().runTaskTimer(this, () -> {

            for (Location loc : chestManager.getRecyclerLocations()) {
                Block block = loc.getBlock();

                if ((
                        block.getType() == Material.CHEST ||
                                block.getType() == Material.TRAPPED_CHEST ||
                                block.getType() == Material.ENDER_CHEST) &&
                        block.getState() instanceof TileState &&
                        ((TileState) block.getState()).getPersistentDataContainer().has(
                                RECYCLER_KEY, PersistentDataType.INTEGER)) {

                    // A chest with no tier tag is treated as tier 1.
                    int tierId = 1;
                    if (((TileState) block.getState()).getPersistentDataContainer().has(
                            TIER_KEY, PersistentDataType.INTEGER)) {
                        tierId = ((TileState) block.getState()).getPersistentDataContainer().get(
                                TIER_KEY, PersistentDataType.INTEGER);
                    }

                    // The offset puts particles at the centre of the block, 1.1 blocks above its
                    // base and so just over the lid.
                    Location particleLoc = loc.clone().add(0.5, 1.1, 0.5);

                    // Tier 2 gives one soul-fire flame, tier 3 three soul particles spread 0.2,
                    // tier 4 two totem particles, and tier 1 or any other value, such as 7, one
                    // end-rod particle.
                    switch (tierId) {
                        case 4:
                            block.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, particleLoc, 2, 0.1, 0.1, 0.1, 0);
                            break;
                        case 3:
                            block.getWorld().spawnParticle(Particle.SOUL, particleLoc, 3, 0.2, 0.2, 0.2, 0);
                            break;
                        case 2:
                            block.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, particleLoc, 1, 0, 0, 0, 0);
                            break;
                        default:
                            block.getWorld().spawnParticle(Particle.END_ROD, particleLoc, 1, 0, 0, 0, 0);
                            break;
                    }
                }
            }
        }, 0L, 40L);
    }

    /**
     * Writes four tiers whose value multipliers rise from 1.0 to 2.5 and bonus chances from 0 to
     * 0.15; only tier 4 glows, and the chest materials used are among the three block types the
     * particle loop accepts.
     */
    private void saveDefaultChestTiersConfig() {
        getConfig().set("chest-tiers.1.display_name", "&f&lBasic");
        getConfig().set("chest-tiers.1.value_multiplier", 1.0);
        getConfig().set("chest-tiers.1.bonus_chance", 0.0);
        getConfig().set("chest-tiers.1.color", "WHITE");
        getConfig().set("chest-tiers.1.chest_material", "CHEST");
        getConfig().set("chest-tiers.1.glow_effect", false);

        getConfig().set("chest-tiers.2.display_name", "&b&lAdvanced");
        getConfig().set("chest-tiers.2.value_multiplier", 1.5);
        getConfig().set("chest-tiers.2.bonus_chance", 0.05);
        getConfig().set("chest-tiers.2.color", "AQUA");
        getConfig().set("chest-tiers.2.chest_material", "TRAPPED_CHEST");
        getConfig().set("chest-tiers.2.glow_effect", false);

        getConfig().set("chest-tiers.3.display_name", "&d&lElite");
        getConfig().set("chest-tiers.3.value_multiplier", 2.0);
        getConfig().set("chest-tiers.3.bonus_chance", 0.10);
        getConfig().set("chest-tiers.3.color", "LIGHT_PURPLE");
        getConfig().set("chest-tiers.3.chest_material", "ENDER_CHEST");
        getConfig().set("chest-tiers.3.glow_effect", false);

        getConfig().set("chest-tiers.4.display_name", "&6&lUltimate");
        getConfig().set("chest-tiers.4.value_multiplier", 2.5);
        getConfig().set("chest-tiers.4.bonus_chance", 0.15);
        getConfig().set("chest-tiers.4.color", "GOLD");
        getConfig().set("chest-tiers.4.chest_material", "CHEST");
        getConfig().set("chest-tiers.4.glow_effect", true);

        // enable_holograms is added only if absent, so an existing choice is kept.
        if (!getConfig().contains("settings.enable_holograms")) {
            getConfig().set("settings.enable_holograms", true);
        }

        // Persists the new defaults to config.yml so they are not rebuilt on the next start.
        saveConfig();
    }

    public NamespacedKey getRecyclerKey() {
        return RECYCLER_KEY;
    }

    public NamespacedKey getTierKey() {
        return TIER_KEY;
    }

    /**
     * Each manager may still be null when enable stopped at the config or Vault check, so each
     * save runs only for managers that were built.
     */
    @Override
    public void onDisable() {

        if (chestManager != null) {
            chestManager.saveChestLocations();
        }

        if (autoRecycleManager != null) {
            autoRecycleManager.saveData();
        }

        if (statisticsManager != null) {
            statisticsManager.saveStatistics();
        }

        if (hologramManager != null) {
            hologramManager.savePlayerPreferences();
        }

        getLogger().info("Recycler Premium has been disabled!");
    }

    /**
     * Returns false when the Vault plugin is absent, when no Economy provider is registered, or
     * when the registration yields a null provider; true only once economy holds a provider.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    public static Recycler getInstance() {
        return instance;
    }

    public Economy getEconomy() {
        return economy;
    }

    public RecyclerManager getRecyclerManager() {
        return recyclerManager;
    }

    public RecyclerChestManager getChestManager() {
        return chestManager;
    }

    public AutoRecycleManager getAutoRecycleManager() {
        return autoRecycleManager;
    }

    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    public BoosterManager getBoosterManager() {
        return boosterManager;
    }

    public RecyclerGUI getRecyclerGUI() {
        return recyclerGUI;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }
}
