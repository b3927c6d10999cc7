// Stand-in for Bukkit's PersistentDataContainer: typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public PersistentDataContainer() {
    }

    /** A copy, for snapshots and item meta copies. */
    public PersistentDataContainer(PersistentDataContainer from) {
        values.putAll(from.values);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null value is stored here, after which has gives false and get gives null; Bukkit
        // rejects a null value.
        values.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer && values.equals(((PersistentDataContainer) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
