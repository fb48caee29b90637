// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Values by dotted path, with Bukkit's rules: get*(path) falls back to the root's defaults, get*(path, def)
 * does not; contains(path) counts the defaults, isSet(path) does not.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String path;

    protected ConfigurationSection(FileConfiguration root, String path) {
        this.root = root == null ? (FileConfiguration) this : root;
        this.path = path;
    }

    /**
     * Defaults never add keys here; Bukkit's getKeys also returns the defaults' keys when the
     * root's copyDefaults option is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        int i = path.indexOf('.');
        Object v = map.get(i < 0 ? path : path.substring(0, i));
        if (i < 0) return v == null ? def : v;
        return v instanceof ConfigurationSection s ? s.get(path.substring(i + 1), def) : def;
    }

    private Object getDefault(String p) {
        ConfigurationSection d = root.getDefaults();
        return d == null ? null : d.get(path.isEmpty() ? p : path + "." + p);
    }

    /** A null value removes the path; a section value is copied in. */
    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i >= 0) {
            if (value != null || map.get(path.substring(0, i)) instanceof ConfigurationSection)
                section(path.substring(0, i)).set(path.substring(i + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof ConfigurationSection from) {
            ConfigurationSection to = createSection(path);
            for (String k : from.getKeys(false)) to.set(k, from.get(k, null));
        } else {
            map.put(path, value);
        }
    }

    private ConfigurationSection section(String key) {
        return map.get(key) instanceof ConfigurationSection s ? s : createSection(key);
    }

    public ConfigurationSection createSection(String path) {
        int i = path.indexOf('.');
        if (i >= 0) return section(path.substring(0, i)).createSection(path.substring(i + 1));
        ConfigurationSection s = new ConfigurationSection(root, this.path.isEmpty() ? path : this.path + "." + path);
        map.put(path, s);
        return s;
    }

    public boolean contains(String path) { return get(path) != null; }
    /**
     * Defaults are never counted here; in Bukkit, isSet counts them like contains when the root's
     * copyDefaults option is on.
     */
    public boolean isSet(String path) { return get(path, null) != null; }

    public String getString(String path) {
        Object d = getDefault(path);
        return getString(path, d == null ? null : d.toString());
    }

    public String getString(String path, String def) {
        Object v = get(path, null);
        return v == null ? def : v.toString();
    }

    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }
    public int getInt(String path, int def) { return get(path, null) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0); }
    public double getDouble(String path, double def) { return get(path, null) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return get(path, null) instanceof Boolean b ? b : def; }
    public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    public List<String> getStringList(String path) {
        List<String> r = new ArrayList<>();
        for (Object o : getList(path) == null ? List.of() : getList(path))
            if (o instanceof String || o instanceof Number || o instanceof Boolean) r.add(o.toString());
        return r;
    }

    public Location getLocation(String path) { return get(path) instanceof Location l ? l : null; }

    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold the section, this returns the defaults' own section; Bukkit
        // instead creates a new section at this path.
        return get(path) instanceof ConfigurationSection s ? s : null;
    }
}
