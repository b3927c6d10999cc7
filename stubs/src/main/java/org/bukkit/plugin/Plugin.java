// Stand-in for Bukkit's Plugin: what the server knows of every plugin, its name.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
