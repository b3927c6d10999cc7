// Stand-in for Bukkit's PluginManager: loads a plugin from plugin.yml in a class loader of its own,
// enables and disables it, registers its commands and permission defaults, and passes events to
// the @EventHandler methods of registered listeners by priority.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();

    private record RegisteredHandler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Adds a plugin the server provides itself, such as the Vault stand-in. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Loads the plugin in a jar or folder holding plugin.yml. A missing dependency is only warned
     * about, so that the plugin's own check for it runs.
     */
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        PluginClassLoader loader = new PluginClassLoader(server, file, PluginManager.class.getClassLoader());
        PluginDescriptionFile description = loader.getDescription();
        for (String dependency : description.getDepend()) {
            // Bukkit refuses to load a plugin whose hard dependency is missing.
            if (getPlugin(dependency) == null) {
                server.print("[Server] WARNING: " + description.getName() + " depends on " + dependency + ", which is not loaded");
            }
        }
        JavaPlugin plugin = loader.createPlugin();
        plugins.put(description.getName(), plugin);
        permissionDefaults.putAll(description.getPermissionDefaults());
        description.getCommands().forEach((name, properties) -> server.registerCommand(
                new PluginCommand(name, String.valueOf(properties.getOrDefault("usage", "/" + name)), plugin)));
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            return;
        }
        server.print("[Server] Enabling " + plugin.getName() + " v" + javaPlugin.getDescription().getVersion());
        try {
            javaPlugin.setEnabled(true);
        } catch (RuntimeException e) {
            server.print("[Server] SEVERE: Error occurred while enabling " + plugin.getName() + ": " + e);
            e.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then cancels the plugin's tasks and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (!javaPlugin.isEnabled()) {
            return;
        }
        server.print("[Server] Disabling " + plugin.getName());
        try {
            javaPlugin.setEnabled(false);
        } finally {
            server.getScheduler().cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    /** The default of a node declared in a loaded plugin.yml, or null for an undeclared node. */
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node);
    }

    /**
     * This registers even for a disabled plugin; Bukkit throws IllegalPluginAccessException then.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared in the listener's own class count; Bukkit also registers inherited
        // public handlers.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new RegisteredHandler(plugin, listener, method, annotation));
            }
        }
    }

    public void callEvent(Event event) {
        List<RegisteredHandler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(handler -> handler.annotation().priority()));
        for (RegisteredHandler handler : ordered) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.annotation().ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[Server] SEVERE: Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
