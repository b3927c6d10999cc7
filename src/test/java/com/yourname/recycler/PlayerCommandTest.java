/*
 * Runs /recycler's subcommands as a player and checks the chat lines, the recycler view, the saved
 * auto-recycle, hologram and booster files, and tab completion. Permissions are switched off with
 * perm to show that lines, subcommands and suggestions disappear or are refused. One test restarts
 * the server to show that the auto-recycle list is loaded back from its file.
 */
package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Jobs 3-5, 7-10 and 12-14: /recycler and its tab completion. */
class PlayerCommandTest extends ServerTest {

    @Test
    void helpListsOnlyPermittedLinesAndRefusesTheConsole() {
        // Removing a single permission drops just that help line.
        String help = run("join Steve", "perm recycler.command.stats false", "/recycler");
        assertHas(help, "/recycler open", "/recycler info", "/recycler help");
        assertLacks(help, "/recycler stats");
        assertHas(run("console recycler help"), "[CONSOLE] This command can only be executed by a player!");
        assertHas(run("/recycler dance"), "Unknown subcommand. Use /recycler help for a list of commands.");
    }

    @Test
    void infoShowsTheVersionFromPluginYml() {
        // The version printed comes from plugin.yml.
        assertHas(run("join Steve", "/recycler info"), "Version: 1.0.0", "Tiered recycler chests");
    }

    @Test
    void openShowsTheRecyclerOrRefusesWithoutPermission() {
        // An empty Basic recycler shows $0.00 in slot 49 and glass panes through slot 53.
        assertHas(run("join Steve", "/recycler open", "inv"), "opened 'Recycler Basic'",
                "49: SUNFLOWER x1 'Total value: $0.00'", "53: GRAY_STAINED_GLASS_PANE");
        assertHas(run("close", "perm recycler.command.open false", "/recycler open"),
                "You don't have permission to use this!");
    }

    @Test
    void statsAndTopRankRecyclers() {
        run("join Alex", "give GOLD_INGOT 2", "/recycler open", "shift 54", "close");
        // Steve recycles 10 iron at $5.00 and 1 diamond at $25.00, which is $75.00 for 11 items;
        // Alex's 2 gold bring $16.00.
        run("join Steve", "give IRON_INGOT 10", "give DIAMOND 1", "/recycler open", "shift 54", "shift 55", "close");
        assertHas(run("/recycler stats"), "Items recycled: 11", "Money earned: $75.00", "Most recycled item: IRON_INGOT (10 items)");
        assertHas(run("/recycler top"), "#1: Steve - 11 items", "#2: Alex - 2 items", "#1: Steve - $75.00", "#2: Alex - $16.00");
        // A count of 0 lists no second place.
        assertLacks(run("/recycler top 0"), "#2:");
        // A count that is not a number falls back to 5.
        assertHas(run("/recycler top abc"), "Invalid number! Using default value of 5.", "#2: Alex");
    }

    @Test
    void valuesFollowDurabilityEnchantmentsAndBoosters() {
        // Gives a damaged iron sword in slot 0 and 16 iron ingots in slot 1.
        run("join Steve", "give IRON_SWORD 1 125", "give IRON_INGOT 16");
        assertHas(run("/recycler values"), "Item: IRON_SWORD", "Base value: $5.00 per item");
        assertHas(run("hold 1", "/recycler values"), "Base value: $5.00 per item");
        ItemStack enchanted = new ItemStack(Material.IRON_INGOT);
        ItemMeta meta = enchanted.getItemMeta();
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        enchanted.setItemMeta(meta);
        player("Steve").getInventory().setItem(2, enchanted);
        // One Unbreaking level raises the ingot from $5.00 to $6.00.
        assertHas(run("hold 2", "/recycler values"), "Base value: $6.00 per item");
        // A 2x personal booster doubles $5.00 to $10.00.
        assertHas(run("hold 1", "console recycleradmin booster player Steve 2 5", "/recycler values"),
                "Boosted value: $10.00 per item");
        // An empty hand prints no item line.
        assertLacks(run("hold 5", "/recycler values"), "Item:");
    }

    @Test
    void autoSubcommandsEditTheSavedList() throws Exception {
        run("join Steve", "give GOLD_INGOT 1");
        assertHas(run("/recycler auto"), "Auto-Recycle Commands");
        assertHas(run("/recycler auto list"), "You don't have any materials set to auto-recycle!");
        assertHas(run("/recycler auto toggle", "/recycler auto add diamond", "/recycler auto add DIAMOND", "/recycler auto hand"),
                "Auto-recycling has been enabled!", "Added DIAMOND", "Material is already in your auto-recycle list!", "Added GOLD_INGOT");
        assertHas(file("auto-recycle.yml"), "enabled: true", "- DIAMOND", "- GOLD_INGOT");
        // STICK is a real material but is refused with the same message as an unknown name; add
        // and remove with no material print their usage.
        assertHas(run("/recycler auto add stick", "/recycler auto add", "/recycler auto remove"),
                "Invalid material name!", "Usage: /recycler auto add <material>", "Usage: /recycler auto remove <material>");
        assertHas(run("/recycler auto remove diamond", "/recycler auto remove diamond", "/recycler auto list"),
                "Removed DIAMOND", "Material is not in your auto-recycle list!", "• GOLD_INGOT");
        run("/recycler auto clear", "/recycler auto toggle");
        // clear empties the list, and the second toggle switches recycling off again.
        assertLacks(file("auto-recycle.yml"), "GOLD_INGOT", "enabled: true");
        assertHas(run("hold 4", "/recycler auto hand"), "You need to hold an item in your main hand!");
    }

    @Test
    void aListMadeWithoutTheSwitchIsKeptOverARestart() throws Exception {
        // Eve builds a list without turning auto-recycling on.
        run("join Eve", "/recycler auto add coal");
        restart();
        assertHas(run("join Eve", "/recycler auto list"), "• COAL");
        // The list survives the restart and is saved with enabled: false.
        assertHas(file("auto-recycle.yml"), "enabled: false", "- COAL");
    }

    @Test
    void boostersShowPersonalServerTotalAndHappyHours() {
        String out = run("join Steve", "console recycleradmin booster player Steve 1.5 30",
                "console recycleradmin booster server Event 2 90", "/recycler boosters");
        // A 1.5x personal booster (+50%) times a 2x server booster (+100%) gives a total of 3.00x;
        // the happy hours from the default file are also listed.
        assertHas(out, "Your personal booster: +50% (Expires in: 29:5", "Server booster: Event (+100%) (Expires in: 01:29:5",
                "Total multiplier: 3.00x", "Weekend Evening Bonus: ", "Weekday Lunch Break: ");
        // Alex has only the server booster, so his total is 2.00x.
        assertHas(run("join Alex", "/recycler boosters"), "Your personal booster: None", "Total multiplier: 2.00x");
    }

    @Test
    void hologramChoiceIsAppliedSavedAndKeptForNewHologramsAndRejoins() throws Exception {
        run("join Steve", "console recycleradmin give Steve 1", "place 1 64 1");
        // The toggle hides the existing hologram from Steve and records his UUID.
        assertHas(run("/recycler hologram", "entities"), "Recycler holograms are now hidden for you!", "(hidden from Steve)");
        assertHas(file("hologram_prefs.yml"), player("Steve").getUniqueId().toString());
        // A chest placed later, and Steve rejoining, both keep the hologram hidden.
        assertHas(run("console recycleradmin give Steve 1", "place 5 64 5", "join Steve", "entities"),
                "'Basic ✦ Recycler Chest ✦' at (1.5, 65.3, 1.5) (hidden from Steve)",
                "'Basic ✦ Recycler Chest ✦' at (5.5, 65.3, 5.5) (hidden from Steve)");
        assertLacks(run("join Alex", "entities"), "hidden from");
        // /recycler holograms also toggles, showing the holograms again and removing the UUID.
        assertLacks(run("as Steve", "/recycler holograms", "entities"), "hidden from");
        assertLacks(file("hologram_prefs.yml"), player("Steve").getUniqueId().toString());
    }

    @Test
    void tabCompletionFollowsPermissionsAndTheAutoList() {
        run("join Steve", "perm recycler.command.top false", "/recycler auto add EMERALD");
        // The top subcommand is missing from the list without its permission.
        assertHas(run("tab /recycler "), "[tab] open, stats, boosters, auto, values, hologram, info, help");
        assertHas(run("tab /recycler a"), "[tab] auto");
        assertHas(run("tab /recycler auto r"), "[tab] remove");
        assertEquals("[tab] ", run("tab /recycler top "));
        // Material suggestions match the typed prefix; here only these two.
        assertHas(run("tab /recycler auto add dia"), "[tab] DIAMOND, DIAMOND_PICKAXE");
        assertHas(run("tab /recycler auto remove "), "[tab] EMERALD");
        // Once the permission is back, top suggests counts.
        assertHas(run("perm recycler.command.top true", "tab /recycler top "), "[tab] 5, 10, 20");
    }
}
