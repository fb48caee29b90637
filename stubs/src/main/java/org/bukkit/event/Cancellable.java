// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event;

/** The server applies a cancellable event's effect only when no handler cancelled it. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
