// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final Plugin owner;
    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long due, long period) {
        this.owner = owner; this.task = task; this.due = due; this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public void cancel() { cancelled = true; }
}
