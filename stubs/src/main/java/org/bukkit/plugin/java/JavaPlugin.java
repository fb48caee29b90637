// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

/** Resources come through the plugin's class loader; the data folder is plugins/<name>. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader loader;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        logger = server.createLogger(description.getName());
    }

    public void onEnable() {}
    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Logger getLogger() { return logger; }
    public final Server getServer() { return server; }

    public PluginCommand getCommand(String name) {
        // Looks up only the bare name, where Bukkit also tries the name prefixed with the plugin's
        // name before giving null.
        PluginCommand c = server.getPluginCommand(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    /** config.yml of the data folder, loaded once, with the jar's config.yml as defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            InputStream def = getResource("config.yml");
            if (def != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(def, StandardCharsets.UTF_8)));
        }
        return config;
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a resource of the jar to the data folder; throws when the jar lacks it, keeps an existing file. */
    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("the jar has no " + path);
        File out = new File(dataFolder, path);
        try (in) {
            out.getParentFile().mkdirs();
            if (replace) Files.deleteIfExists(out.toPath());
            if (!out.exists()) Files.copy(in, out.toPath());
            else logger.warning(out + " exists already; not replaced");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getResource(String name) {
        try {
            URLConnection c = loader.getResource(name).openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) if (type.isInstance(p)) return type.cast(p);
        throw new IllegalArgumentException(type.getName() + " is not a loaded plugin");
    }
}
