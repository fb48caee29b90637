// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.plugin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Set<String> commands = new LinkedHashSet<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    /**
     * A missing name or main is left null and a missing version becomes "null", where Bukkit
     * throws InvalidDescriptionException instead.
     */
    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> m = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        this.name = (String) m.get("name");
        this.version = String.valueOf(m.get("version"));
        this.main = (String) m.get("main");
        if (m.get("commands") instanceof Map<?, ?> c) c.keySet().forEach(k -> commands.add(k.toString()));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Set<String> getCommands() { return commands; }
}
