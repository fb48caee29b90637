// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scheduler;

import java.util.*;
import java.util.logging.*;
import org.bukkit.plugin.Plugin;

/** The clock moves only through tick(); due tasks run in the order they were scheduled. */
public class ServerScheduler implements BukkitScheduler {
    private final Logger logger;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public ServerScheduler(Logger logger) { this.logger = logger; }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    @Override public void cancelTasks(Plugin plugin) { tasks.forEach(t -> t.cancelled |= t.getOwner() == plugin); }

    /** One tick: runs the due tasks; one cancelled during its run does not run again. */
    public void tick() {
        now++;
        for (BukkitTask t : List.copyOf(tasks)) {
            if (t.cancelled || t.due > now) continue;
            try {
                t.task.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "A task of " + t.getOwner().getName() + " failed", e);
            }
            if (t.period > 0) t.due += t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
