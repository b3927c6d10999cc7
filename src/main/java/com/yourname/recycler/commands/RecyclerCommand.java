/*
 * Handles the /recycler command for players. onCommand rejects non-player senders, lowercases the
 * first argument and sends it to a subcommand branch, and every branch except info and help first
 * checks its own recycler.command.* permission. The actual work is passed to managers reached
 * through the plugin instance: GUI, statistics, boosters, auto-recycle, recycle values and
 * holograms. The class keeps no state besides that reference. onTabComplete uses the same
 * permission nodes, so suggestions only offer subcommands the player could run, and it completes
 * auto actions, top limits and material names at deeper argument positions.
 */
package com.yourname.recycler.commands;

import com.yourname.recycler.Recycler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecyclerCommand implements CommandExecutor, TabCompleter {

    /**
     * Reference used to reach the config messages and the managers; it is set once in the
     * constructor and never reassigned.
     */
    private final Recycler plugin;

    public RecyclerCommand(Recycler plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the usage text from the
     * plugin description. Each error case, including an unknown subcommand, sends its own message
     * instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Must be a player
        if (!(sender instanceof Player)) {
            // Console and command-block senders stop here, and this check has to come first
            // because everything below casts the sender to Player.
            sender.sendMessage(ChatColor.RED + "This command can only be executed by a player!");
            return true;
        }

        Player player = (Player) sender;

        // If no args provided, show help message
        if (args.length == 0) {
            // A bare "/recycler" would make args[0] throw ArrayIndexOutOfBoundsException, so the
            // empty case is handled before the first argument is read.
            sendHelpMessage(player);
            return true;
        }

        // Handle subcommands
        String subCommand = args[0].toLowerCase();
        // Matching is case-insensitive because the argument was lowercased, so "OPEN" and "Open"
        // both reach the open branch. "boosters"/"booster" and "hologram"/"holograms" are pairs of
        // case labels that share one branch.
        switch (subCommand) {
            case "help":
                sendHelpMessage(player);
                break;
            case "open":
                // Check permission
                if (!player.hasPermission("recycler.command.open")) {
                    // The denial text is read from messages.no-permission in the config, with the
                    // literal default used when the key is absent. Its & colour codes are
                    // translated before sending, and each permission-gated branch repeats this
                    // same pattern.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                plugin.getRecyclerGUI().openGUI(player);
                break;
            case "stats":
                // Check permission
                if (!player.hasPermission("recycler.command.stats")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                // The player is passed as both the receiver and the subject, so this subcommand
                // only ever shows the caller's own statistics.
                plugin.getStatisticsManager().sendPlayerStatistics(player, player);
                break;
            case "top":
                // Check permission
                if (!player.hasPermission("recycler.command.top")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                // Used as-is when no second argument is given, as in "/recycler top".
                int limit = 5; // Default limit
                if (args.length > 1) {
                    try {
                        limit = Integer.parseInt(args[1]);
                        // Clamping runs only after a successful parse. For example "50" becomes
                        // 20, "0" or "-3" becomes 1, and "12" stays 12.
                        limit = Math.max(1, Math.min(20, limit)); // Ensure within bounds 1-20
                    } catch (NumberFormatException e) {
                        // The failed parse never assigned limit, so it still holds 5, and the
                        // leaderboard below is still sent after this warning.
                        player.sendMessage(ChatColor.RED + "Invalid number! Using default value of 5.");
                    }
                }
                plugin.getStatisticsManager().sendTopRecyclers(player, limit);
                break;
            case "boosters":
            case "booster":
                // Check permission
                if (!player.hasPermission("recycler.command.boosters")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                plugin.getBoosterManager().sendBoosterInfo(player);
                break;
            case "auto":
                // Check permission
                if (!player.hasPermission("recycler.command.auto")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                
                // "/recycler auto" with nothing after it shows the auto help here, because
                // handleAutoRecycleCommands reads args[1] without checking the length.
                if (args.length < 2) {
                    sendAutoRecycleHelp(player);
                    return true;
                }
                
                handleAutoRecycleCommands(player, args);
                break;
            case "values":
                // Check permission
                if (!player.hasPermission("recycler.command.values")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                sendRecycleValues(player);
                break;
            case "hologram":
            case "holograms":
                // Check permission
                if (!player.hasPermission("recycler.command.hologram")) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', 
                        plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission to use this!")));
                    return true;
                }
                plugin.getHologramManager().toggleHologramVisibility(player);
                break;
            case "info":
                // No permission check, which matches the help text and tab completion that always
                // list info.
                sendPluginInfo(player);
                break;
            default:
                // Also reached for subcommands the player merely mistyped; permission-denied cases
                // never get here because they return earlier.
                player.sendMessage(ChatColor.RED + "Unknown subcommand. Use /recycler help for a list of commands.");
                break;
        }

        return true;
    }

    /**
     * Each line uses the same permission node that onCommand checks for that subcommand, so the
     * list matches what the player can actually run. info and help are always printed.
     */
    private void sendHelpMessage(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Recycler Commands =====");
        
        // Only show commands the player has permission for
        if (player.hasPermission("recycler.command.open"))
            player.sendMessage(ChatColor.YELLOW + "/recycler open" + ChatColor.WHITE + " - Open the recycler interface");
        
        if (player.hasPermission("recycler.command.stats"))
            player.sendMessage(ChatColor.YELLOW + "/recycler stats" + ChatColor.WHITE + " - View your recycling statistics");
        
        if (player.hasPermission("recycler.command.top"))
            player.sendMessage(ChatColor.YELLOW + "/recycler top [limit]" + ChatColor.WHITE + " - View top recyclers");
            
        if (player.hasPermission("recycler.command.boosters"))
            player.sendMessage(ChatColor.YELLOW + "/recycler boosters" + ChatColor.WHITE + " - View active and upcoming boosters");
        
        if (player.hasPermission("recycler.command.auto"))
            player.sendMessage(ChatColor.YELLOW + "/recycler auto" + ChatColor.WHITE + " - Manage auto-recycling settings");
        
        if (player.hasPermission("recycler.command.values"))
            player.sendMessage(ChatColor.YELLOW + "/recycler values" + ChatColor.WHITE + " - View item recycle values");
        
        if (player.hasPermission("recycler.command.hologram"))
            player.sendMessage(ChatColor.YELLOW + "/recycler hologram" + ChatColor.WHITE + " - Toggle hologram visibility");
        
        player.sendMessage(ChatColor.YELLOW + "/recycler info" + ChatColor.WHITE + " - View plugin information");
        player.sendMessage(ChatColor.YELLOW + "/recycler help" + ChatColor.WHITE + " - Show this help message");
        
        player.sendMessage(ChatColor.GREEN + "=============================");
    }

    /**
     * Not filtered by permission, because both callers only reach it after recycler.command.auto
     * has been checked.
     */
    private void sendAutoRecycleHelp(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Auto-Recycle Commands =====");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto toggle" + ChatColor.WHITE + " - Toggle auto-recycling on/off");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto add <material>" + ChatColor.WHITE + " - Add material to auto-recycle");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto remove <material>" + ChatColor.WHITE + " - Remove material from auto-recycle");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto list" + ChatColor.WHITE + " - List materials to auto-recycle");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto clear" + ChatColor.WHITE + " - Clear all auto-recycle materials");
        player.sendMessage(ChatColor.YELLOW + "/recycler auto hand" + ChatColor.WHITE + " - Add item in hand to auto-recycle");
        player.sendMessage(ChatColor.GREEN + "=================================");
    }

    /**
     * Precondition: args has at least two elements, which onCommand ensures before calling. The
     * action name is lowercased, and any unrecognised action falls through to the auto help.
     */
    private void handleAutoRecycleCommands(Player player, String[] args) {
        String autoCommand = args[1].toLowerCase();

        switch (autoCommand) {
            case "toggle":
                // The old state is read before it is flipped, and the message below branches on
                // that old value: false before means the feature was just enabled.
                boolean currentState = plugin.getAutoRecycleManager().isAutoRecycleEnabled(player);
                plugin.getAutoRecycleManager().setAutoRecycleEnabled(player, !currentState);
                
                if (!currentState) {
                    player.sendMessage(ChatColor.GREEN + "Auto-recycling has been " + ChatColor.YELLOW + "enabled" + ChatColor.GREEN + "!");
                } else {
                    player.sendMessage(ChatColor.GREEN + "Auto-recycling has been " + ChatColor.RED + "disabled" + ChatColor.GREEN + "!");
                }
                break;

            case "add":
                if (args.length < 3) {
                    player.sendMessage(ChatColor.RED + "Usage: /recycler auto add <material>");
                    return;
                }
                try {
                    // Material.valueOf needs the exact enum constant name, so the input is
                    // uppercased first, turning "iron_ingot" into IRON_INGOT. An unknown name
                    // throws IllegalArgumentException, which the catch below reports.
                    Material material = Material.valueOf(args[2].toUpperCase());
                    // A false result is reported to the player as the material already being in
                    // the list.
                    boolean added = plugin.getAutoRecycleManager().addAutoRecycleItem(player, material);
                    
                    if (added) {
                        player.sendMessage(ChatColor.GREEN + "Added " + ChatColor.YELLOW + material.name() + ChatColor.GREEN + " to auto-recycle list!");
                    } else {
                        player.sendMessage(ChatColor.RED + "Material is already in your auto-recycle list!");
                    }
                } catch (IllegalArgumentException e) {
                    player.sendMessage(ChatColor.RED + "Invalid material name!");
                }
                break;

            case "remove":
                if (args.length < 3) {
                    player.sendMessage(ChatColor.RED + "Usage: /recycler auto remove <material>");
                    return;
                }
                try {
                    // Same name lookup as add, and a false result from the manager is reported as
                    // the material not being in the list.
                    Material material = Material.valueOf(args[2].toUpperCase());
                    boolean removed = plugin.getAutoRecycleManager().removeAutoRecycleItem(player, material);
                    
                    if (removed) {
                        player.sendMessage(ChatColor.GREEN + "Removed " + ChatColor.YELLOW + material.name() + ChatColor.GREEN + " from auto-recycle list!");
                    } else {
                        player.sendMessage(ChatColor.RED + "Material is not in your auto-recycle list!");
                    }
                } catch (IllegalArgumentException e) {
                    player.sendMessage(ChatColor.RED + "Invalid material name!");
                }
                break;

            case "list":
                // An empty set returns early, so the header is only sent when there is at least
                // one entry. Entries are printed in the iteration order of the returned set.
                Set<Material> materials = plugin.getAutoRecycleManager().getAutoRecycleItems(player);
                if (materials.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "You don't have any materials set to auto-recycle!");
                    return;
                }
                
                player.sendMessage(ChatColor.GREEN + "===== Auto-Recycle Materials =====");
                for (Material material : materials) {
                    player.sendMessage(ChatColor.YELLOW + "• " + ChatColor.WHITE + material.name());
                }
                player.sendMessage(ChatColor.GREEN + "==================================");
                break;

            case "clear":
                // Runs even when the list is already empty, and the confirmation is sent either
                // way.
                plugin.getAutoRecycleManager().clearAutoRecycleItems(player);
                player.sendMessage(ChatColor.GREEN + "Cleared all materials from your auto-recycle list!");
                break;

            case "hand":
                ItemStack handItem = player.getInventory().getItemInMainHand();
                // Covers both a null stack and the AIR type, since an empty main hand should be
                // rejected rather than added as a material.
                if (handItem == null || handItem.getType() == Material.AIR) {
                    player.sendMessage(ChatColor.RED + "You need to hold an item in your main hand!");
                    return;
                }
                
                // Only the held item's type is stored, so its amount, name and other metadata play
                // no part in the auto-recycle entry.
                boolean added = plugin.getAutoRecycleManager().addAutoRecycleItem(player, handItem.getType());
                if (added) {
                    player.sendMessage(ChatColor.GREEN + "Added " + ChatColor.YELLOW + handItem.getType().name() + ChatColor.GREEN + " to auto-recycle list!");
                } else {
                    player.sendMessage(ChatColor.RED + "Material is already in your auto-recycle list!");
                }
                break;

            default:
                sendAutoRecycleHelp(player);
                break;
        }
    }

    /**
     * The header and the hint are always sent, but the value lines only appear when the main hand
     * holds an item.
     */
    private void sendRecycleValues(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Recycle Values =====");
        player.sendMessage(ChatColor.YELLOW + "Hold an item in your hand to see its value!");
        
        ItemStack handItem = player.getInventory().getItemInMainHand();
        if (handItem != null && handItem.getType() != Material.AIR) {
            // The recycle value is asked for the whole stack and then divided by the stack size to
            // get a per-item figure. For example, a stack of 16 valued at 32.0 shows 2.00 per
            // item.
            double baseValue = plugin.getRecyclerManager().getRecycleValue(handItem) / handItem.getAmount();
            // Scales the per-item value by the player's combined booster multiplier, looked up by
            // UUID. For example, a base of 2.00 with a 1.5 multiplier gives 3.00.
            double boostedValue = baseValue * plugin.getBoosterManager().getTotalBoosterMultiplier(player.getUniqueId());
            
            player.sendMessage(ChatColor.YELLOW + "Item: " + ChatColor.WHITE + handItem.getType().name());
            player.sendMessage(ChatColor.YELLOW + "Base value: " + ChatColor.WHITE + String.format("$%.2f per item", baseValue));
            
            // The boosted line only appears when it is strictly higher than the base, so a
            // multiplier of 1.0 shows the base value alone.
            if (boostedValue > baseValue) {
            player.sendMessage(ChatColor.YELLOW + "Boosted value: " + ChatColor.GREEN + String.format("$%.2f per item", boostedValue));
            }
        }
        
        player.sendMessage(ChatColor.GREEN + "=======================");
    }

    private void sendPluginInfo(Player player) {
        player.sendMessage(ChatColor.GREEN + "===== Recycler Premium =====");
        // The version is read from the plugin's description at runtime rather than being fixed in
        // this text.
        player.sendMessage(ChatColor.YELLOW + "Version: " + ChatColor.WHITE + plugin.getDescription().getVersion());
        player.sendMessage(ChatColor.YELLOW + "Author: " + ChatColor.WHITE + "YourName");
        player.sendMessage(ChatColor.YELLOW + "Features:");
        player.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "Tiered recycler chests");
        player.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "Auto-recycling system");
        player.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "Statistics and leaderboards");
        player.sendMessage(ChatColor.WHITE + "• " + ChatColor.AQUA + "Booster system");
        player.sendMessage(ChatColor.GREEN + "===========================");
    }

    /**
     * Non-players get an empty list and therefore no suggestions. Candidates are filtered by a
     * prefix match on the lowercased text typed so far, so "ST" narrows to "stats".
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return new ArrayList<>();
        }

        Player player = (Player) sender;
        List<String> completions = new ArrayList<>();

        // First argument position: offers only the subcommands the player has permission for, plus
        // info and help.
        if (args.length == 1) {
            List<String> subCommands = new ArrayList<>();
            
            if (player.hasPermission("recycler.command.open"))
                subCommands.add("open");
            
            if (player.hasPermission("recycler.command.stats"))
                subCommands.add("stats");
            
            if (player.hasPermission("recycler.command.top"))
                subCommands.add("top");
            
            if (player.hasPermission("recycler.command.boosters"))
                subCommands.add("boosters");
            
            if (player.hasPermission("recycler.command.auto"))
                subCommands.add("auto");
            
            if (player.hasPermission("recycler.command.values"))
                subCommands.add("values");
            
            if (player.hasPermission("recycler.command.hologram"))
                subCommands.add("hologram");
            
            subCommands.add("info");
            subCommands.add("help");
            
            for (String subCommand : subCommands) {
                // An empty typed argument is a prefix of every string, so pressing tab right after
                // "/recycler " lists every allowed subcommand.
                if (subCommand.startsWith(args[0].toLowerCase())) {
                    completions.add(subCommand);
                }
            }
        } else if (args.length == 2) {
            // equalsIgnoreCase lets "AUTO" still receive suggestions, and the permission is
            // checked again because the first argument may have been typed by hand.
            if (args[0].equalsIgnoreCase("auto") && player.hasPermission("recycler.command.auto")) {
                List<String> autoSubCommands = Arrays.asList("toggle", "add", "remove", "list", "clear", "hand");
                for (String subCommand : autoSubCommands) {
                    if (subCommand.startsWith(args[1].toLowerCase())) {
                        completions.add(subCommand);
                    }
                }
            } else if (args[0].equalsIgnoreCase("top") && player.hasPermission("recycler.command.top")) {
                // These limits are offered whatever has been typed so far, and all of them fall
                // inside the 1 to 20 range that onCommand clamps to.
                completions.add("5");
                completions.add("10");
                completions.add("20");
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("auto") && player.hasPermission("recycler.command.auto")) {
            if (args[1].equalsIgnoreCase("add")) {
                // Suggest all materials with recycle values
                for (Material material : Material.values()) {
                    // Builds a one-item stack for every Material on each completion request and
                    // offers only those with a positive recycle value. Matching is on the
                    // lowercased name but the suggestion is the uppercase enum name, so "diam"
                    // matches DIAMOND, which valueOf later accepts once uppercased again.
                    if (plugin.getRecyclerManager().getRecycleValue(new ItemStack(material)) > 0) {
                        if (material.name().toLowerCase().startsWith(args[2].toLowerCase())) {
                            completions.add(material.name());
                        }
                    }
                }
            } else if (args[1].equalsIgnoreCase("remove")) {
                // Suggest materials in the player's auto-recycle list
                Set<Material> autoRecycleMaterials = plugin.getAutoRecycleManager().getAutoRecycleItems(player);
                // For removal, only materials already in the player's auto-recycle set are
                // offered, filtered by the same lowercase prefix match.
                for (Material material : autoRecycleMaterials) {
                    if (material.name().toLowerCase().startsWith(args[2].toLowerCase())) {
                        completions.add(material.name());
                    }
                }
            }
        }

        // An empty list tells the client there is nothing to suggest for this position.
        return completions;
    }
}
