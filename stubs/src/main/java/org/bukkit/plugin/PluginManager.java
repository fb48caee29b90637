// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

/** Plugins by name and their @EventHandler methods; errors in plugin code are logged, as Bukkit does. */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method) {}

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        // Handlers run in the order of method name and then registration, with no priority or
        // ignoreCancelled handling, unlike Bukkit, which orders by priority and can skip cancelled
        // events.
        methods.stream().filter(m -> m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                && Event.class.isAssignableFrom(m.getParameterTypes()[0])).sorted(Comparator.comparing(Method::getName))
                .forEach(m -> {
                    m.setAccessible(true);
                    handlers.add(new Handler(plugin, listener, m));
                });
    }

    /** Calls each handler of an enabled plugin whose parameter type accepts the event. */
    public void callEvent(Event event) {
        for (Handler h : List.copyOf(handlers)) {
            if (!h.plugin.isEnabled() || !h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Handler of " + event.getClass().getSimpleName() + " failed in "
                        + h.plugin.getName(), e.getCause());
            }
        }
    }

    public void enablePlugin(Plugin plugin) { setEnabled(plugin, true); }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        setEnabled(plugin, false);
        handlers.removeIf(h -> h.plugin == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    private void setEnabled(Plugin plugin, boolean on) {
        if (plugin.isEnabled() == on) return;
        String name = plugin.getDescription().getFullName();
        plugin.getLogger().info((on ? "Enabling " : "Disabling ") + name);
        try {
            ((JavaPlugin) plugin).setEnabled(on);
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.SEVERE, (on ? "Enabling " : "Disabling ") + name + " failed", t);
            if (on) disablePlugin(plugin);
        }
    }
}
