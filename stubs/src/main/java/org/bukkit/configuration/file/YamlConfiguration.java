// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;
import java.util.stream.Collectors;
import org.bukkit.*;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.*;

/** YAML through SnakeYAML; a Location is written as a map with "==: org.bukkit.Location" and read back as one. */
public class YamlConfiguration extends FileConfiguration {
    private static final String LOCATION = "org.bukkit.Location";
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    @Override public String saveToString() {
        ConfigurationSection d = getDefaults();
        // Copies missing default values into this configuration itself, so they stay set after
        // saving; Bukkit only includes them in the written text.
        if (options.copyDefaults() && d != null)
            for (String k : d.getKeys(true)) if (!(d.get(k) instanceof ConfigurationSection) && !isSet(k)) set(k, d.get(k));
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        o.setWidth(4096);
        String dump = new Yaml(o).dump(out(this));
        String h = options.header() == null ? "" : options.header().lines().map(l -> "# " + l + "\n").collect(Collectors.joining());
        return h + (dump.equals("{}\n") ? "" : dump);
    }

    /**
     * Only Location gets the "==" type entry here; Bukkit writes and reads it for any registered
     * ConfigurationSerializable, such as ItemStack.
     */
    private static Object out(Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (v instanceof ConfigurationSection s) for (String k : s.getKeys(false)) m.put(k, out(s.get(k, null)));
        else if (v instanceof Location l) { m.put("==", LOCATION); m.putAll(l.serialize()); }
        else if (v instanceof Map<?, ?> map) map.forEach((k, x) -> m.put(k.toString(), out(x)));
        else return v instanceof List<?> l ? l.stream().map(YamlConfiguration::out).collect(Collectors.toList()) : v;
        return m;
    }

    private static void fill(ConfigurationSection s, Map<?, ?> m) {
        m.forEach((k, v) -> {
            if (v instanceof Map<?, ?> sub && !sub.containsKey("==")) fill(s.createSection(k.toString()), sub);
            else s.set(k.toString(), in(v));
        });
    }

    private static Object in(Object v) {
        if (v instanceof List<?> l) return l.stream().map(YamlConfiguration::in).collect(Collectors.toList());
        if (!(v instanceof Map<?, ?> m)) return v;
        if (LOCATION.equals(m.get("=="))) return Location.deserialize(m);
        Map<String, Object> r = new LinkedHashMap<>();
        m.forEach((k, x) -> r.put(k.toString(), in(x)));
        return r;
    }

    /** A missing file gives an empty configuration; an unreadable one is logged and gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return loadConfiguration(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try (reader) {
            Object root = new Yaml().load(reader);
            if (root != null) fill(c, (Map<?, ?>) root);
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration", e);
        }
        return c;
    }
}
