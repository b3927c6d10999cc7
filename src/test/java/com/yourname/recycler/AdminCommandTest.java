/*
 * Drives /recycleradmin through scripted server steps and checks what they print, what lands in
 * inventories and the world, and what is saved to YAML. Each test joins players, runs commands as
 * a player or as the console, and matches expected lines with assertHas and assertLacks. Two tests
 * rewrite config.yml first and reload, so the commands that follow see the edited values. Tab
 * completion is checked on the whole "[tab]" line, and the hologram test counts armor stands with
 * count.
 */
package com.yourname.recycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Jobs 15-20: /recycleradmin and its tab completion. */
class AdminCommandTest extends ServerTest {

    /**
     * Splits on the literal text of part, and the limit -1 keeps trailing empty pieces, so a match
     * at the very end still counts: "aXbX" split on "X" gives three pieces, so the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void giveFindsTheTierByNameOrIdAndDropsWhenTheInventoryIsFull() {
        run("join Steve");
        // The player name matches without regard to case ("steve" finds Steve), and the tier can
        // be a name or a number; number 2 is Advanced here.
        assertHas(run("console recycleradmin give steve elite", "console recycleradmin give Steve 2", "inv"),
                "Gave Elite Recycler Chest to Steve!", "slot 0: ENDER_CHEST x1 'Elite Recycler Chest'",
                "slot 1: TRAPPED_CHEST x1 'Advanced Recycler Chest'");
        // An unknown number (9) and a missing tier both give the Basic chest, so the two Basic
        // chests stack as x2 in slot 2.
        assertHas(run("console recycleradmin give Steve 9", "console recycleradmin give Steve", "inv"),
                "slot 2: CHEST x2 'Basic Recycler Chest'");
        // An unknown tier name is rejected, unlike an unknown number, and the reply lists the tier
        // names.
        assertHas(run("console recycleradmin give Steve gold", "console recycleradmin give Nobody", "console recycleradmin give"),
                "Invalid tier! Available tiers: Basic, Advanced, Elite, Ultimate", "Player not found!",
                "Usage: /recycleradmin give <player> [tier]");
        // 2304 dirt is 36 stacks of 64, which leaves no free slot, so the Ultimate chest is
        // dropped as an item entity.
        assertHas(run("give DIRT 2304", "console recycleradmin give Steve Ultimate", "entities"),
                "Gave Ultimate Recycler Chest to Steve!", "[entities] Item CHEST x1 'Ultimate Recycler Chest' at (0.5, 64.0, 0.5)");
    }

    @Test
    void reloadRereadsValuesAndTiers() throws Exception {
        // String.replace changes every match, so each tier set to value_multiplier 1.0 becomes
        // 2.0, iron is worth 7.0, and Advanced gets the display name Deep Blue.
        write("config.yml", file("config.yml").replace("IRON_INGOT: 5.0", "IRON_INGOT: 7.0")
                .replace("&b&lAdvanced", "&b&lDeep Blue").replace("value_multiplier: 1.0", "value_multiplier: 2.0"));
        assertHas(run("join Steve op", "/recycleradmin reload"), "Recycler configuration reloaded!");
        assertHas(run("give IRON_INGOT 1", "/recycler values"), "Base value: $7.00 per item");
        // One iron ingot at the new $7.00, doubled by the first tier's new multiplier, pays $14.00
        // (+100% tier).
        assertHas(run("/recycler open", "shift 54", "close"), "Recycled items for $14.00 (+100% tier)");
        // The renamed tier is found by its new name written in lower case, with an underscore for
        // the space.
        assertHas(run("/recycleradmin give Steve deep_blue"), "Gave Deep Blue Recycler Chest to Steve!");
    }

    @Test
    void tiersLoadFromConfigWithFallbacksForBadEntries() throws Exception {
        String config = file("config.yml");
        // Keeps everything before chest-tiers and swaps that section for two tiers: '7' with a bad
        // color and a bad chest material, and '5' with only a name and a multiplier.
        String withBadTier = config.substring(0, config.indexOf("chest-tiers:")) + "chest-tiers:\n"
                + "  '7':\n    display_name: '&aGreen'\n    color: NEON\n    chest_material: BARREL\n"
                + "  '5':\n    display_name: '&aMint'\n    value_multiplier: 3.0\n";
        write("config.yml", withBadTier);
        // Tier 7 is reported for both bad values but is still loaded, since Green shows up in the
        // completion below.
        assertHas(run("console recycleradmin reload"), "Invalid color in tier 7: NEON", "Invalid chest material in tier 7: BARREL");
        // There is no tier 8, so the command falls back to Mint, the first tier listed, and its
        // chest is a plain CHEST.
        assertHas(run("join Steve op", "console recycleradmin give Steve 8", "inv"), "slot 0: CHEST x1 'Mint Recycler Chest'");
        // Adds a tier whose key, top, is not a number; the completion afterwards still lists only
        // Mint and Green.
        write("config.yml", withBadTier + "  top:\n    display_name: Broken\n");
        run("console recycleradmin reload");
        // Completion lists the tier names and then the tier numbers, in the same order.
        assertHas(run("tab /recycleradmin give Steve "), "[tab] Mint, Green, 5, 7");
    }

    @Test
    void statsAndGlobalStatsForPlayersAndTheConsole() {
        // Alex recycles two diamonds worth $50.00 in all, then Steve joins as an op.
        run("join Alex", "give DIAMOND 2", "/recycler open", "shift 54", "close", "join Steve op");
        // Both the op and the console ask about Alex, and the replies go only to whoever asked, so
        // nothing is printed under Alex.
        String asked = run("/recycleradmin stats Alex", "console recycleradmin stats Alex");
        assertHas(asked, "[Steve] Items recycled: 2", "[Steve] Money earned: $50.00", "[CONSOLE] Items recycled: 2");
        assertLacks(asked, "[Alex]");
        // With no name given, the player sees their own stats.
        assertHas(run("/recycleradmin stats"), "[Steve] Items recycled: 0");
        assertHas(run("/recycleradmin globalstats"), "Total items recycled: 2", "Total money earned: $50.00", "Most recycled item: DIAMOND (2 items)");
        // The console must name a player for stats, cannot use globalstats, and gets "Player not
        // found!" for an unknown name.
        assertHas(run("console recycleradmin stats", "console recycleradmin globalstats", "console recycleradmin stats Nobody"),
                "Please specify a player", "[CONSOLE] This command can only be executed by a player!", "Player not found!");
    }

    @Test
    void boostersStartForAPlayerOrTheServerAndRejectBadNumbers() throws Exception {
        run("join Steve", "join Alex");
        // A 2x multiplier is announced as +100%, that is (2 - 1) × 100.
        assertHas(run("console recycleradmin booster player Steve 2 30"),
                "[Steve] ✦ Your personal recycling booster has been activated! +100% recycling value for 30 minutes!",
                "Activated 2.0x booster for Steve for 30 minutes!");
        // The personal booster is saved under the player's UUID.
        assertHas(file("boosters.yml"), player("Steve").getUniqueId() + ":", "multiplier: 2.0");
        assertHas(run("console recycleradmin booster server Event 1.5 60"), "[Alex] ✦ Event has been activated!",
                "[Steve] ✦ Event has been activated!", "Activated server booster Event with 1.5x multiplier for 60 minutes!");
        assertHas(file("boosters.yml"), "active: true", "name: Event");
        // Each of the six commands fails for its own reason, in order: a zero multiplier, a
        // negative duration, a multiplier that is not a number, an unknown player, missing
        // minutes, and an unknown booster type.
        assertHas(run("console recycleradmin booster player Steve 0 30", "console recycleradmin booster server X 2 -5",
                        "console recycleradmin booster server X two 5", "console recycleradmin booster player Nobody 2 5",
                        "console recycleradmin booster player Steve 2", "console recycleradmin booster moon 2 5"),
                "Multiplier must be greater than 0!", "Duration must be greater than 0!", "Invalid number format!", "Player not found!",
                "Usage: /recycleradmin booster player <player> <multiplier> <minutes>", "Invalid booster type! Use 'player' or 'server'.");
    }

    @Test
    void hologramCleanupLeavesOneHologramPerChest() {
        // Places two chests, of tier 1 and tier 4, at different spots.
        run("join Steve op", "/recycleradmin give Steve 1", "place 1 64 1", "/recycleradmin give Steve 4", "place 9 64 9");
        String cleanup = run("/recycleradmin hologram cleanup", "entities");
        // The hologram for the chest at y 64 is reported one block up, at y 65, and after cleanup
        // there are exactly two armor stands again, one per chest.
        assertHas(cleanup, "Removed hologram at: world [1, 65, 1]", "All recycler holograms have been cleaned up and recreated!");
        assertEquals(2, count(cleanup, "[entities] ArmorStand"), cleanup);
        String deep = run("/recycleradmin hologram deep-cleanup", "entities");
        assertHas(deep, "Reason: new marker", "Deep hologram cleanup completed!");
        assertEquals(2, count(deep, "[entities] ArmorStand"), deep);
        // A missing action and an unknown action get different replies.
        assertHas(run("/recycleradmin hologram", "/recycleradmin hologram sweep"),
                "Usage: /recycleradmin hologram <cleanup|deep-cleanup>", "Unknown hologram action.");
    }

    @Test
    void adminNeedsPermissionAndOffersHelpAndCompletion() {
        // Without op, even help is refused.
        assertHas(run("join Steve", "/recycleradmin help"), "You don't have permission to use this!");
        // A player without permission gets an empty completion, so the whole line is compared.
        assertEquals("[tab] ", run("tab /recycleradmin "));
        // For an op, the bare command prints the help lines.
        assertHas(run("join Alex op", "/recycleradmin", "/recycleradmin fly"), "/recycleradmin give <player> <tier>",
                "Unknown subcommand. Use /recycleradmin help for a list of commands.");
        assertHas(run("tab /recycleradmin "), "[tab] give, reload, stats, globalstats, booster, hologram, help");
        // The partial "a" narrows the player names to Alex.
        assertHas(run("tab /recycleradmin give a"), "[tab] Alex");
        assertHas(run("tab /recycleradmin booster "), "[tab] player, server");
        assertHas(run("tab /recycleradmin give Alex "), "[tab] Basic, Advanced, Elite, Ultimate, 1, 2, 3, 4");
        // The multiplier argument suggests fixed values.
        assertHas(run("tab /recycleradmin booster server Event "), "[tab] 1.5, 2.0, 3.0");
    }
}
