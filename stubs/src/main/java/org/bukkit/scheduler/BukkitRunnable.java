// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Bukkit's class, this stub has no runTask, asynchronous runs, isCancelled or getTaskId.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public BukkitTask runTaskLater(Plugin plugin, long delay) { return runTaskTimer(plugin, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        if (task != null) throw new IllegalStateException("this runnable runs already");
        return task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public void cancel() {
        if (task == null) throw new IllegalStateException("this runnable never ran");
        task.cancel();
    }
}
