// Stand-in for PlaceholderAPI, only so the plugin can run here.
package me.clip.placeholderapi;

import java.util.*;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.plugin.java.JavaPlugin;

/** The "PlaceholderAPI" plugin the stand-in server always has; it keeps the registered expansions. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public boolean register(PlaceholderExpansion expansion) {
        expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        getLogger().info("Expansion registered: " + expansion.getIdentifier());
        return true;
    }

    public PlaceholderExpansion getExpansion(String identifier) { return expansions.get(identifier.toLowerCase()); }
}
