// Stand-in for Bukkit's Event: the base of everything the plugin manager hands to listeners. It
// keeps the cancelled flag for the events that implement Cancellable.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
