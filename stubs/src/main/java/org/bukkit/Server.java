// Stand-in for Paper's Server: one world, the players, plugins, services, scheduler and commands.
// Everything a player, the console or the log is sent goes to one printer, colour codes stripped.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File worldContainer;
    private final Consumer<String> printer;
    private final World world = new World(this, "world");
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final Map<UUID, String> seenNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender(this);

    public Server(File worldContainer, Consumer<String> printer) {
        this.worldContainer = worldContainer;
        this.printer = printer;
        Bukkit.setServer(this);
    }

    public File getWorldContainer() {
        return worldContainer;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public List<World> getWorlds() {
        // Gives an immutable one-world list, where Bukkit's server hands back a modifiable copy.
        return List.of(world);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // Returns a copy taken now, where Bukkit returns an unmodifiable view that follows joins
        // and quits.
        return new ArrayList<>(onlinePlayers.values());
    }

    public Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }

    /**
     * Matches only a whole name, ignoring case; Bukkit falls back to the online player whose name
     * best starts with the given text, so a partial name gives null here but a player there.
     */
    public Player getPlayer(String name) {
        for (Player player : onlinePlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = onlinePlayers.get(id);
        if (online != null) {
            return online;
        }
        String name = seenNames.get(id);
        return new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return id;
            }
        };
    }

    public int broadcastMessage(String message) {
        for (Player player : onlinePlayers.values()) {
            player.sendMessage(message);
        }
        consoleSender.sendMessage(message);
        return onlinePlayers.size();
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Registers a command read from a plugin's plugin.yml, replacing one of the same name. */
    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** A player joins, as an offline-mode server names them; joining again starts a new session. */
    public Player join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player previous = onlinePlayers.remove(id);
        Player player = new Player(this, name, id, op, new Location(world, 0.5, 64, 0.5));
        if (previous != null) {
            player.getInventory().setContents(previous.getInventory().getContents());
        }
        onlinePlayers.put(id, player);
        seenNames.put(id, name);
        print("[Server] " + name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void print(String line) {
        printer.accept(ChatColor.stripColor(line));
    }
}
