// Stand-in for Bukkit's OfflinePlayer: a player known by UUID, whose name is null when never seen.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
