// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event;

/** The cancelled flag lives here; only Cancellable events are checked by the server. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
