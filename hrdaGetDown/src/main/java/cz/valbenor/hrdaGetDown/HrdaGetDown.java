package cz.valbenor.hrdaGetDown;

import cz.valbenor.hrdaGetDown.bstats.bukkit.Metrics;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class HrdaGetDown extends JavaPlugin {

    private static HrdaGetDown instance;

    private ArenaManager arenaManager;
    private ConfigManager configManager;
    private ArenaListener arenaListener;
    private DatabaseManager dbManager;
    private InventoryManager inventoryManager;

    private FileConfiguration langConfig;

    @Override
    public void onEnable() {
        int pluginId = 31628; // bStats ID HrdaGetDown
        new Metrics(this, pluginId);

        // The instance must be set before any object that calls getInstance() is created, such as
        // ScoreHelper or ShopManager.
        instance = this;
        // The config is saved and the language file loaded before the managers are built, because
        // getMessage needs langConfig and the language name comes from config.yml.
        saveDefaultConfig();
        loadLangConfig();

        // Regs placeholders
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new GetDownExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        }

        // Create Data folder if doesnt exist
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        // Inicial. manageru
        dbManager = new DatabaseManager(this);
        arenaManager = new ArenaManager(this);
        inventoryManager = new InventoryManager();
        configManager = new ConfigManager(this);

        // Load arenas from config
        configManager.loadArenas(arenaManager);

        // Regs listeners and cmds
        arenaListener = new ArenaListener(this);

        // getCommand returns null if "gd" is not declared in plugin.yml, which would make this
        // line fail.
        getCommand("gd").setExecutor(new ArenaCommand(this));
        getCommand("gd").setTabCompleter(new ArenaTabCompleter(this));
        getServer().getPluginManager().registerEvents(arenaListener, this);

        getLogger().info("HrdaGetDown has been enabled!");
    }

    /**
     * Copies any keys the bundled language file has but the user's file lacks, so new messages
     * show up after an update without overwriting edited ones.
     */
    public void loadLangConfig() {
        // Ziskame nastaveni jazyka z config.yml (vychozi czech)
        String langType = getConfig().getString("language", "czech");

        // Sprava slozky lang
        File langDir = new File(getDataFolder(), "lang");
        if (!langDir.exists()) {
            langDir.mkdirs();
        }

        // Ulozeni souboru pro daný jazyk, pokud neexistuje v slozce lang.
        File langFile = new File(getDataFolder(), "lang/" + langType + ".yml");
        if (!langFile.exists()) {
            // saveResource throws if the jar has no lang/<language>.yml, so an unsupported
            // language setting stops startup here.
            saveResource("lang/" + langType + ".yml", false);
        }

        // Nacteme soubor a vytvorime instanci konfigurace
        langConfig = YamlConfiguration.loadConfiguration(langFile);

        // Nacteme vychozi (defaultni) soubor zabalenej v JARku pro porovnani
        InputStream defaultStream = this.getResource("lang/" + langType + ".yml");
        if (defaultStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defaultStream));
            boolean changed = false;
            // Projdeme vsechny klice v defaultnim souboru
            for (String key : defConfig.getKeys(true)) {
                // Pokud klic chybi v uzivatelskem souboru, prekopirujeme ho tam
                if (!langConfig.contains(key)) {
                    langConfig.set(key, defConfig.get(key));
                    changed = true;
                }
            }

            // Set after the loop: contains() also counts the defaults, so defaults set before it
            // would hide every missing key from the copy.
            langConfig.setDefaults(defConfig); // Nastavime defaultni hodnoty pro langConfig

            // Pokud jsme soubor zmenili, ulozime ho zpet na disk
            if (changed) {
                try {
                    langConfig.save(langFile);
                    getLogger().info("Lang file " + langType + ".yml byl has been automatically updated!.");
                } catch (Exception e) {
                    getLogger().severe("Could'nt update the lang file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * A missing key returns a visible "Missing key" text instead of null; every & becomes §,
     * including any & meant literally.
     */
    public String getMessage(String path) {
        String msg = langConfig.getString(path, "§cMissing key: " + path);
        return msg.replace("&", "§");
    }

    @Override
    public void onDisable() {
        // The managers may be null if onEnable failed before creating them.
        if (arenaManager != null && configManager != null) {
            for (Arena arena : arenaManager.getArenas()) {
                configManager.saveArena(arena);
            }
        }
    }

    public static HrdaGetDown getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public ArenaListener getArenaListener() {
        return arenaListener;
    }

    public DatabaseManager getDbManager() {
        return dbManager;
    }

    public FileConfiguration getLangConfig() {
        return langConfig;
    }

    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }
}
