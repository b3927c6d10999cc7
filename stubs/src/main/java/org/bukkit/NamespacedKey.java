// Stand-in for Bukkit's NamespacedKey: a key in the lower-cased namespace of the plugin's name.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        // Keys are not checked here, unlike Bukkit, which throws on characters outside a-z, 0-9,
        // '.', '_', '-' and '/'.
        this.key = key.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey && namespace.equals(((NamespacedKey) other).namespace)
                && key.equals(((NamespacedKey) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
