// Stand-in for Bukkit's Cancellable: an event whose outcome the server skips once cancelled.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
