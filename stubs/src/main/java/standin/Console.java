// The stand-in server's console, the README's start command: it starts the server in a folder
// (world "world"), loads and enables the plugin whose plugin.yml is on the class path, then reads
// lines that act as players and the console until "stop" or the end of input. After each line the
// server ticks once. Tests drive the same class.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;

public final class Console {
    private final Server server;
    private final PluginManager plugins;
    private final File pluginFile;
    private final Vault vault;
    private Plugin plugin;
    private Player actor;

    public Console(File folder, boolean withVault, Consumer<String> printer)
            throws IOException, ReflectiveOperationException, URISyntaxException {
        server = new Server(folder, printer);
        plugins = server.getPluginManager();
        vault = withVault ? new Vault() : null;
        if (withVault) {
            plugins.addPlugin(vault);
            server.getServicesManager().register(Economy.class, vault, vault, ServicePriority.Normal);
        }
        pluginFile = new File(Console.class.getClassLoader().getResource("plugin.yml").toURI()).getParentFile();
        load();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."), !Arrays.asList(args).contains("--without-vault"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (console.run(line == null ? "stop" : line));
    }

    public Server getServer() {
        return server;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    private void load() throws IOException, ReflectiveOperationException {
        plugin = plugins.loadPlugin(pluginFile);
        plugins.enablePlugin(plugin);
    }

    /** Runs one line and ticks the server once; false after "stop". */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.dispatchCommand(actor, line.substring(1));
            } else if (words[0].equals("stop")) {
                plugins.disablePlugin(plugin);
                return false;
            } else {
                runVerb(line, words);
            }
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            server.print("[Console] " + line + ": " + e);
        }
        // Unlike a real server, time passes only here, one tick per line, so scheduled tasks run
        // only as lines are read.
        server.getScheduler().tick();
        return true;
    }

    private void runVerb(String line, String[] words) throws IOException, ReflectiveOperationException {
        switch (words[0]) {
            case "join":
                actor = server.join(words[1], words.length > 2 && words[2].equals("op"));
                break;
            case "as":
                actor = server.getPlayer(words[1]);
                break;
            case "perm":
                actor.setPermission(words[1], Boolean.parseBoolean(words[2]));
                break;
            case "give":
                ItemStack item = new ItemStack(Material.valueOf(words[1].toUpperCase()),
                        words.length > 2 ? Integer.parseInt(words[2]) : 1);
                if (words.length > 3) {
                    item.setDurability(Short.parseShort(words[3]));
                }
                server.print("[Server] Gave " + item + " to " + actor.getName());
                actor.getInventory().addItem(item).values()
                        .forEach(left -> actor.getWorld().dropItemNaturally(actor.getLocation(), left));
                break;
            case "hold":
                actor.getInventory().setHeldItemSlot(Integer.parseInt(words[1]));
                break;
            case "console":
                server.dispatchCommand(server.getConsoleSender(), line.substring(line.indexOf("console ") + 8));
                break;
            case "tab":
                String[] parts = line.substring(line.indexOf('/') + 1).split(" ", -1);
                server.print("[tab] " + String.join(", ", server.getPluginCommand(parts[0])
                        .tabComplete(actor, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
                break;
            case "place":
                place(blockAt(words));
                break;
            case "use":
                use(blockAt(words));
                break;
            case "break":
                breakBlock(blockAt(words));
                break;
            case "click":
            case "shift":
                click(Integer.parseInt(words[1]), words[0].equals("shift"));
                break;
            case "drag":
                List<Integer> slots = new ArrayList<>();
                for (int i = 1; i < words.length; i++) {
                    slots.add(Integer.parseInt(words[i]));
                }
                drag(slots);
                break;
            case "close":
                actor.closeInventory();
                break;
            case "inv":
                printInventory();
                break;
            case "balance":
                server.print("[balance] " + actor.getName() + ": " + String.format("$%.2f", vault.getBalance(actor)));
                break;
            case "entities":
                for (Entity entity : server.getWorlds().get(0).getEntities()) {
                    boolean seen = actor == null || actor.canSee(entity);
                    server.print("[entities] " + entity + (seen ? "" : " (hidden from " + actor.getName() + ")"));
                }
                break;
            case "tick":
                for (int i = 1; i < (words.length > 1 ? Integer.parseInt(words[1]) : 1); i++) {
                    server.getScheduler().tick();
                }
                break;
            case "reload":
                plugins.disablePlugin(plugin);
                load();
                break;
            default:
                server.print("[Console] Unknown line: " + line);
        }
    }

    private Block blockAt(String[] words) {
        return actor.getWorld().getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** The held block stands first; a cancelled place event takes it back, otherwise one is used up. */
    private void place(Block block) {
        ItemStack hand = actor.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR || !hand.getType().isBlock() || block.getType() != Material.AIR) {
            server.print("[Console] Cannot place " + hand + " there");
            return;
        }
        block.setType(hand.getType());
        BlockState state = block.getState();
        if (state instanceof Chest && hand.getItemMeta().hasDisplayName()) {
            ((Chest) state).setCustomName(hand.getItemMeta().getDisplayName());
            state.update();
        }
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, actor);
        plugins.callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
        } else {
            server.print("[world] " + actor.getName() + " placed " + block.getType() + " at " + block.getLocation());
            hand.setAmount(hand.getAmount() - 1);
        }
    }

    private void use(Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(actor, Action.RIGHT_CLICK_BLOCK, block);
        plugins.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        BlockState state = block.getState();
        if (state instanceof Chest) {
            actor.openInventory(((Chest) state).getInventory());
        } else if (block.getType() == Material.ENDER_CHEST) {
            actor.openInventory(actor.getEnderChest());
        }
    }

    private void breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, actor);
        plugins.callEvent(event);
        if (event.isCancelled() || block.getType() == Material.AIR) {
            return;
        }
        server.print("[world] " + actor.getName() + " broke " + block.getType() + " at " + block.getLocation());
        if (event.isDropItems()) {
            // The drop is always one item of the block's own type, whereas in Minecraft it depends
            // on the block's loot and the tool used.
            block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(block.getType()));
        }
        block.setType(Material.AIR);
    }

    /**
     * Unless cancelled: a shift click moves the stack into the other inventory; a left click adds
     * the cursor to a similar stack, or swaps cursor and slot.
     */
    private void click(int rawSlot, boolean shift) {
        InventoryView view = actor.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, shift);
        plugins.callEvent(event);
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked == null) {
            return;
        }
        int slot = event.getSlot();
        ItemStack current = clicked.getItem(slot);
        ItemStack cursor = actor.getItemOnCursor();
        // Only left clicks and shift clicks are modelled, with no right click, number key or drop.
        if (shift) {
            if (current != null) {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.setItem(slot, other.addItem(current).get(0));
            }
        } else if (current != null && current.isSimilar(cursor)) {
            int moved = Math.min(cursor.getAmount(), current.getType().getMaxStackSize() - current.getAmount());
            current.setAmount(current.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
        } else {
            clicked.setItem(slot, cursor);
            actor.setItemOnCursor(current);
        }
    }

    /** Unless cancelled, the cursor is spread evenly over the slots that are empty or similar. */
    private void drag(List<Integer> rawSlots) {
        InventoryView view = actor.getOpenInventory();
        ItemStack cursor = actor.getItemOnCursor();
        InventoryDragEvent event = new InventoryDragEvent(view, new LinkedHashSet<>(rawSlots));
        plugins.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        int each = Math.max(1, cursor.getAmount() / rawSlots.size());
        for (int rawSlot : rawSlots) {
            Inventory inventory = view.getInventory(rawSlot);
            int slot = view.convertSlot(rawSlot);
            ItemStack present = inventory.getItem(slot);
            if (present == null) {
                present = cursor.clone();
                present.setAmount(0);
                inventory.setItem(slot, present);
            } else if (!present.isSimilar(cursor)) {
                continue;
            }
            int moved = Math.min(Math.min(each, cursor.getAmount()), cursor.getType().getMaxStackSize() - present.getAmount());
            present.setAmount(present.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
        }
    }

    private void printInventory() {
        printItems("[inv] slot ", actor.getInventory());
        server.print("[inv] cursor: " + actor.getItemOnCursor());
        InventoryView view = actor.getOpenInventory();
        if (view != null) {
            printItems("[inv] '" + view.getTitle() + "' ", view.getTopInventory());
        }
    }

    private void printItems(String prefix, Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                server.print(prefix + slot + ": " + contents[slot]);
            }
        }
    }
}
