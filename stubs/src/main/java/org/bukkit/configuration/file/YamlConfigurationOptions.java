// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() { return header; }

    public YamlConfigurationOptions header(String header) { this.header = header; return this; }

    public boolean copyDefaults() { return copyDefaults; }

    /** When true, saving writes the defaults' values for paths this configuration lacks. */
    public YamlConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }
}
