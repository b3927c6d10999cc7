// Stand-in for Paper's Player: messages and action bars are printed with the player's name, the
// open inventory and cursor are kept, permissions follow ops, set nodes and plugin.yml defaults,
// and entities can be hidden from the player.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, InventoryHolder {
    private final Server server;
    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Set<UUID> hiddenEntities = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest");
    private ItemStack cursor;
    private InventoryView openView;

    public Player(Server server, String name, UUID uniqueId, boolean op, Location location) {
        super(uniqueId, location);
        this.server = server;
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String node) {
        // Ops pass every check in this stub, even for a node set to false or declared with default
        // false; in Bukkit a node set for the player wins, and an op only gets op-default nodes.
        if (op) {
            return true;
        }
        Boolean set = permissions.get(node);
        if (set != null) {
            return set;
        }
        String def = server.getPluginManager().getPermissionDefault(node);
        return "true".equals(def) || "not op".equals(def);
    }

    /** The console's perm verb: a node set for this player wins over the defaults. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void sendActionBar(Component message) {
        String text = message instanceof TextComponent ? ((TextComponent) message).content() : message.toString();
        server.print("[" + name + " action bar] " + text);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    public ItemStack getItemOnCursor() {
        // An empty cursor gives null in this stub, where Bukkit gives an air stack.
        if (cursor != null && cursor.getAmount() <= 0) {
            cursor = null;
        }
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(this, top, inventory);
        server.print("[" + name + "] opened '" + openView.getTitle() + "'");
        return openView;
    }

    /** Fires the close event, then puts the cursor back into the player's inventory. */
    public void closeInventory() {
        if (openView == null) {
            return;
        }
        InventoryView view = openView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = null;
        if (getItemOnCursor() != null) {
            inventory.addItem(cursor).values().forEach(left -> getWorld().dropItemNaturally(getLocation(), left));
            cursor = null;
        }
    }

    /**
     * The plugin argument is ignored, so one showEntity from any plugin reveals the entity; Bukkit
     * keeps it hidden until every plugin that hid it has shown it.
     */
    public void hideEntity(Plugin plugin, Entity entity) {
        hiddenEntities.add(entity.getUniqueId());
    }

    public void showEntity(Plugin plugin, Entity entity) {
        hiddenEntities.remove(entity.getUniqueId());
    }

    public boolean canSee(Entity entity) {
        return !hiddenEntities.contains(entity.getUniqueId());
    }
}
