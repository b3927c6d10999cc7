/*
 * Implements the plugin's admin command and its tab completion, and refuses both unless the sender
 * has the recycler.admin permission. onCommand lowercases the first argument and routes it to
 * handlers that give chests, reload configuration, show statistics, start boosters or rebuild
 * holograms. Each handler checks and parses the remaining arguments and reports problems to the
 * sender as chat messages. onCommand returns true on every path, so Bukkit never prints its own
 * usage text. onTabComplete suggests values by argument position, using the same positions
 * onCommand reads, so the two must change together.
 */
package com.yourname.recycler.commands;

import com.yourname.recycler.Recycler;
import com.yourname.recycler.utils.RecyclerChestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecyclerAdminCommand implements CommandExecutor, TabCompleter {
    /**
     * Only shared state: the plugin supplies the config and every manager the subcommands call
     * (recycler, statistics, booster, hologram and chest managers).
     */
    private final Recycler plugin;
    
    public RecyclerAdminCommand(Recycler plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check runs before the argument check, so an unauthorised sender gets only
        // the configured no-permission text, with '&' colour codes translated and a built-in
        // default if the key is absent.
        if (!sender.hasPermission("recycler.admin")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                    plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
            return true;
        }
        
        if (args.length == 0) {
            sendAdminHelpMessage(sender);
            return true;
        }
        
        // Lowercasing makes subcommands case-insensitive, so "Reload" and "RELOAD" both reach the
        // reload branch.
        String subCommand = args[0].toLowerCase();
        
        switch (subCommand) {
            case "help":
                sendAdminHelpMessage(sender);
                break;
            case "give":
                handleGiveCommand(sender, args);
                break;
            case "reload":
                // The config file is re-read first, so the two loaders that follow rebuild recycle
                // values and chest tiers after the file is refreshed.
                plugin.reloadConfig();
                plugin.getRecyclerManager().loadRecycleValues();
                RecyclerChestCreator.loadChestTiers();
                sender.sendMessage(ChatColor.GREEN + "Recycler configuration reloaded!");
                break;
            case "stats":
                // With no player argument, a player sender sees their own statistics, while the
                // console is told to name a player because it has no statistics of its own.
                if (args.length < 2) {
                    if (!(sender instanceof Player)) {
                        sender.sendMessage(ChatColor.RED + "Please specify a player: /recycleradmin stats <player>");
                        return true;
                    }
                    plugin.getStatisticsManager().sendPlayerStatistics(sender, (Player) sender);
                } else {
                    // Bukkit.getPlayer looks up online players only, so an offline name yields
                    // null and the "Player not found" reply.
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Player not found!");
                        return true;
                    }
                    plugin.getStatisticsManager().sendPlayerStatistics(sender, target);
                }
                break;
            case "globalstats":
                // Global statistics are sent to a Player, so console senders are refused here.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by a player!");
                    return true;
                }
                plugin.getStatisticsManager().sendGlobalStatistics((Player) sender);
                break;
            case "booster":
                handleBoosterCommand(sender, args);
                break;
            case "hologram":
            // Both spellings reach the same handler, although tab completion offers only
            // "hologram".
            case "holograms":
                handleHologramCommand(sender, args);
                break;
            // Unknown subcommands still fall through to return true, so the sender sees only this
            // message.
            default:
                sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use /recycleradmin help for a list of commands.");
                break;
        }
        
        return true;
    }
    
    /**
     * These lines are fixed text, not built from the switch in onCommand, so a new subcommand must
     * be added here as well.
     */
    private void sendAdminHelpMessage(CommandSender sender) {
        sender.sendMessage(ChatColor.GREEN + "===== Recycler Admin Commands =====");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin give <player> <tier>" + ChatColor.WHITE + " - Give a recycler chest to a player");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin reload" + ChatColor.WHITE + " - Reload the configuration");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin stats [player]" + ChatColor.WHITE + " - View player statistics");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin globalstats" + ChatColor.WHITE + " - View global statistics");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin booster player <player> <multiplier> <minutes>" + ChatColor.WHITE + " - Give player booster");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin booster server <name> <multiplier> <minutes>" + ChatColor.WHITE + " - Create server booster");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin hologram cleanup" + ChatColor.WHITE + " - Clean up and recreate all holograms");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin hologram deep-cleanup" + ChatColor.WHITE + " - Aggressively clean up all holograms (old + new)");
        sender.sendMessage(ChatColor.YELLOW + "/recycleradmin help" + ChatColor.WHITE + " - Show this help message");
        sender.sendMessage(ChatColor.GREEN + "==================================");
    }
    
    /**
     * Only the player name is required. Without a tier argument, the first entry of
     * getChestTiers() is given.
     */
    private void handleGiveCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /recycleradmin give <player> [tier]");
            return;
        }
        
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found!");
            return;
        }
        
        RecyclerChestCreator.ChestTier tier = RecyclerChestCreator.getChestTiers().get(0);
        
        if (args.length >= 3) {
            try {
                // The typed tier is uppercased and compared with each display name after colour
                // codes are translated and stripped, the name is uppercased and spaces become
                // underscores. For example, a display name "&aIron Tier" becomes "IRON_TIER",
                // which matches "iron_tier".
                String tierName = args[2].toUpperCase();
                boolean found = false;
                
                for (RecyclerChestCreator.ChestTier t : RecyclerChestCreator.getChestTiers()) {
                    String displayName = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', t.getDisplayName()));
                    if (displayName.toUpperCase().replace(" ", "_").equals(tierName)) {
                        tier = t;
                        found = true;
                        break;
                    }
                }
                
                // If no display name matches, the argument is tried as a numeric tier id, so "2"
                // looks up getChestTierById(2). Text that is neither a name nor a number lists the
                // stripped display names of all tiers.
                if (!found) {
                    try {
                        int tierId = Integer.parseInt(args[2]);
                        tier = RecyclerChestCreator.getChestTierById(tierId);
                    } catch (NumberFormatException e) {
                        sender.sendMessage(ChatColor.RED + "Invalid tier! Available tiers: " + 
                                RecyclerChestCreator.getChestTiers().stream()
                                        .map(t -> ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', t.getDisplayName())))
                                        .collect(Collectors.joining(", ")));
                        return;
                    }
                }
            } catch (Exception e) {
                sender.sendMessage(ChatColor.RED + "Invalid tier! Available tiers: " + 
                        RecyclerChestCreator.getChestTiers().stream()
                                .map(t -> ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', t.getDisplayName())))
                                .collect(Collectors.joining(", ")));
                return;
            }
        }
        
        // addItem returns a map of the stacks that did not fit, which is empty when the chest fits
        // in the inventory.
        ItemStack recyclerChest = RecyclerChestCreator.createRecyclerChest(tier);
        // With a full inventory the chest is dropped at the target's feet.
        target.getInventory().addItem(recyclerChest).values().forEach(leftover ->
            target.getWorld().dropItemNaturally(target.getLocation(), leftover));
        
        // The confirmation is sent whether the chest went into the inventory or was dropped, and
        // it names the tier without colour codes.
        sender.sendMessage(ChatColor.GREEN + "Gave " + ChatColor.YELLOW + 
                ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', tier.getDisplayName())) + 
                " Recycler Chest" + ChatColor.GREEN + " to " + ChatColor.YELLOW + target.getName() + ChatColor.GREEN + "!");
    }
    
    /**
     * The player and server branches validate arguments the same way: args[3] must parse as a
     * multiplier above 0 and args[4] as whole minutes above 0. For example, "booster player Steve
     * 1.5 30" passes both checks. A bad multiplier returns before the minutes are parsed.
     */
    private void handleBoosterCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /recycleradmin booster <player|server> ...");
            return;
        }
        
        String boosterType = args[1].toLowerCase();
        
        if (boosterType.equals("player")) {
            if (args.length < 5) {
                sender.sendMessage(ChatColor.RED + "Usage: /recycleradmin booster player <player> <multiplier> <minutes>");
                return;
            }
            
            // The target must be online, because the booster is keyed by the UUID of the Player
            // found here.
            Player target = Bukkit.getPlayer(args[2]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found!");
                return;
            }
            
            double multiplier;
            long minutes;
            
            try {
                multiplier = Double.parseDouble(args[3]);
                // Zero or negative multipliers are rejected before minutes are read, so only one
                // error is reported per attempt.
                if (multiplier <= 0) {
                    sender.sendMessage(ChatColor.RED + "Multiplier must be greater than 0!");
                    return;
                }
                
                minutes = Long.parseLong(args[4]);
                if (minutes <= 0) {
                    sender.sendMessage(ChatColor.RED + "Duration must be greater than 0!");
                    return;
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid number format!");
                return;
            }
            
            // The manager receives the duration in minutes exactly as typed, with no conversion
            // here.
            plugin.getBoosterManager().activatePlayerBooster(target.getUniqueId(), multiplier, minutes);
            sender.sendMessage(ChatColor.GREEN + "Activated " + ChatColor.YELLOW + multiplier + "x" + 
                    ChatColor.GREEN + " booster for " + ChatColor.YELLOW + target.getName() + 
                    ChatColor.GREEN + " for " + ChatColor.YELLOW + minutes + " minutes" + ChatColor.GREEN + "!");
            
        } else if (boosterType.equals("server")) {
            if (args.length < 5) {
                sender.sendMessage(ChatColor.RED + "Usage: /recycleradmin booster server <name> <multiplier> <minutes>");
                return;
            }
            
            // The booster name is passed on exactly as typed, keeping its case and without
            // validation, unlike the lowercased type in args[1].
            String name = args[2];
            double multiplier;
            long minutes;
            
            try {
                multiplier = Double.parseDouble(args[3]);
                if (multiplier <= 0) {
                    sender.sendMessage(ChatColor.RED + "Multiplier must be greater than 0!");
                    return;
                }
                
                minutes = Long.parseLong(args[4]);
                if (minutes <= 0) {
                    sender.sendMessage(ChatColor.RED + "Duration must be greater than 0!");
                    return;
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid number format!");
                return;
            }
            
            plugin.getBoosterManager().activateServerBooster(name, multiplier, minutes);
            sender.sendMessage(ChatColor.GREEN + "Activated server booster " + ChatColor.YELLOW + name + 
                    ChatColor.GREEN + " with " + ChatColor.YELLOW + multiplier + "x" + 
                    ChatColor.GREEN + " multiplier for " + ChatColor.YELLOW + minutes + " minutes" + ChatColor.GREEN + "!");
            
        } else {
            // Any type other than player or server, compared case-insensitively, ends here without
            // touching the booster manager.
            sender.sendMessage(ChatColor.RED + "Invalid booster type! Use 'player' or 'server'.");
        }
    }
    
    /**
     * Both actions clear holograms and then call restoreAllChests. Removal comes first so that it
     * does not remove what the restore produces, and the reply describes the result as recreating
     * the holograms.
     */
    private void handleHologramCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /recycleradmin hologram <cleanup|deep-cleanup>");
            return;
        }

        String action = args[1].toLowerCase();

        switch (action) {
            case "cleanup":
                plugin.getHologramManager().removeAllHolograms();
                plugin.getChestManager().restoreAllChests();
                // The success text can be changed in the config, and '&' codes are translated as
                // in the no-permission message.
                String cleanupMessage = plugin.getConfig().getString("messages.hologram-cleanup-success",
                        "&aAll recycler holograms have been cleaned up and recreated!");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', cleanupMessage));
                break;
                
            case "deep-cleanup":
                // The deep variant replaces removeAllHolograms with performDeepCleanup, but the
                // restore step afterwards is the same.
                plugin.getHologramManager().performDeepCleanup();
                plugin.getChestManager().restoreAllChests();
                sender.sendMessage(ChatColor.GREEN + "Deep hologram cleanup completed! All holograms have been recreated.");
                break;
                
            default:
                sender.sendMessage(ChatColor.RED + "Unknown hologram action. Use 'cleanup' or 'deep-cleanup'.");
                break;
        }
    }

    /**
     * Without the permission an empty list is returned, so no suggestions are shown. An empty list
     * hides Bukkit's default player-name suggestions, which it offers only when null is returned.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("recycler.admin")) {
            return new ArrayList<>();
        }
        
        List<String> completions = new ArrayList<>();
        
        // args.length counts the word being typed, which may be empty. Because every string starts
        // with "", typing "/recycleradmin " offers all subcommands, and "bo" narrows them to
        // "booster".
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("give", "reload", "stats", "globalstats", "booster", "hologram", "help");
            for (String subCommand : subCommands) {
                if (subCommand.startsWith(args[0].toLowerCase())) {
                    completions.add(subCommand);
                }
            }
        } else if (args.length == 2) {
            // The player name is the second word for give and stats, so online names are filtered
            // by a case-insensitive prefix.
            if (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("stats")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                        completions.add(player.getName());
                    }
                }
            } else if (args[0].equalsIgnoreCase("booster")) {
                List<String> boosterTypes = Arrays.asList("player", "server");
                for (String type : boosterTypes) {
                    if (type.startsWith(args[1].toLowerCase())) {
                        completions.add(type);
                    }
                }
            } else if (args[0].equalsIgnoreCase("hologram")) {
                List<String> actions = Arrays.asList("cleanup", "deep-cleanup");
                for (String action : actions) {
                    if (action.startsWith(args[1].toLowerCase())) {
                        completions.add(action);
                    }
                }
            }
        } else if (args.length == 3) {
            // The tier is the third word for give, matching args[2] in handleGiveCommand.
            if (args[0].equalsIgnoreCase("give")) {
                for (RecyclerChestCreator.ChestTier tier : RecyclerChestCreator.getChestTiers()) {
                    // Spaces become underscores, the form handleGiveCommand matches.
                    String displayName = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', tier.getDisplayName())).replace(" ", "_");
                    // The prefix check ignores case, just as handleGiveCommand uppercases before
                    // comparing.
                    if (displayName.toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(displayName);
                    }
                }

                // Both display names and numeric ids are offered because handleGiveCommand accepts
                // either.
                for (RecyclerChestCreator.ChestTier tier : RecyclerChestCreator.getChestTiers()) {
                    String id = String.valueOf(tier.getId());
                    // Ids are digits, so the prefix is compared without changing case. Typing "1"
                    // offers ids such as 1 and 10.
                    if (id.startsWith(args[2])) {
                        completions.add(id);
                    }
                }
            } else if (args[0].equalsIgnoreCase("booster") && args[1].equalsIgnoreCase("player")) {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getName().toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(player.getName());
                    }
                }
            } else if (args[0].equalsIgnoreCase("booster") && args[1].equalsIgnoreCase("server")) {
                // These names are only suggestions and are not filtered by what has been typed.
                // The handler accepts any name.
                completions.add("EventBooster");
                completions.add("WeekendBooster");
                completions.add("SpecialBooster");
            }
        } else if (args.length == 4) {
            // The fourth word is the multiplier for both booster types. The fixed values are
            // offered without prefix filtering.
            if (args[0].equalsIgnoreCase("booster")) {
                completions.add("1.5");
                completions.add("2.0");
                completions.add("3.0");
            }
        } else if (args.length == 5) {
            // The fifth word is the duration in minutes, and the suggestions are likewise fixed
            // and unfiltered.
            if (args[0].equalsIgnoreCase("booster")) {
                completions.add("30");
                completions.add("60");
                completions.add("120");
            }
        }
        
        // Positions and subcommands that match no branch return an empty list, so no suggestions
        // are shown.
        return completions;
    }
}
