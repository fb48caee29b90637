/*
 * Persists arena setups in arenas.yml inside the plugin data folder. The constructor runs setup,
 * which creates the folder and the file when needed and loads the YAML into memory. saveArena and
 * deleteArena change that in-memory copy and then write the whole file back. loadArenas rebuilds
 * Arena objects from it and hands each one to the ArenaManager. Every arena lives under the path
 * arenas.<id>.
 */
package cz.valbenor.hrdaGetDown;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final HrdaGetDown plugin;
    private File file;
    private FileConfiguration config;

    public ConfigManager(HrdaGetDown plugin) {
        this.plugin = plugin;
        setup();
    }

    public void setup() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdir();
        }
        // A newly created empty file loads as an empty configuration, so loadArenas then finds no
        // arenas section and adds nothing.
        file = new File(plugin.getDataFolder(), "arenas.yml");
        if (!file.exists()) {
            try { 
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Values go under arenas.<id>. Setting a null location removes that key, so points that were
     * never set are not stored.
     */
    public void saveArena(Arena arena) {
        String path = "arenas." + arena.getId() + ".";
        config.set(path + "mainLobby", arena.getMainLobby());
        config.set(path + "waitingLobby", arena.getWaitingLobby());
        config.set(path + "mapSpawn", arena.getMapSpawn());
        config.set(path + "shopLobby", arena.getShopLobby());
        config.set(path + "mapCorner1", arena.getMapCorner1());
        config.set(path + "mapCorner2", arena.getMapCorner2());
        config.set(path + "mapFloorY", arena.getMapFloorY());
        config.set(path + "pvpSpawns", arena.getPvpSpawns());
        config.set(path + "shopNPCs", arena.getShopNPCs());
        config.set(path + "minPlayers", arena.getMinPlayers());
        config.set(path + "maxPlayers", arena.getMaxPlayers());

        // A failed write is only printed, so the change stays in memory but is not on disk.
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadArenas(ArenaManager manager) {
        if (config.getConfigurationSection("arenas") == null) return;

        // getKeys(false) yields only the direct children of arenas, which is one key per arena ID.
        for (String id : config.getConfigurationSection("arenas").getKeys(false)) {
            Arena arena = new Arena(plugin, id);
            String path = "arenas." + id + ".";

            arena.setMainLobby(config.getLocation(path + "mainLobby"));
            arena.setWaitingLobby(config.getLocation(path + "waitingLobby"));
            arena.setMapSpawn(config.getLocation(path + "mapSpawn"));
            arena.setShopLobby(config.getLocation(path + "shopLobby"));

            arena.setMapCorners(config.getLocation(path + "mapCorner1"), config.getLocation(path + "mapCorner2"));
            // A missing floor value reads as 0.0.
            arena.setMapFloorY(config.getDouble(path + "mapFloorY"));
            arena.setPvpCorners(config.getLocation(path + "pvpCorner1"), config.getLocation(path + "pvpCorner2"));
            // A missing value keeps the arena's default.
            arena.setMinPlayers(config.getInt(path + "minPlayers", arena.getMinPlayers()));
            arena.setMaxPlayers(config.getInt(path + "maxPlayers", arena.getMaxPlayers()));

            // Entries that are not Location objects are skipped without a message. The same holds
            // for the shop NPC list below.
            List<?> spawns = config.getList(path + "pvpSpawns");
            if (spawns != null) {
                for (Object loc : spawns) {
                    if (loc instanceof Location) {
                        arena.addPvpSpawn((Location) loc);
                    }
                }
            }


            List<?> npcs = config.getList(path + "shopNPCs");
            if (npcs != null) {
                for (Object loc : npcs) {
                    if (loc instanceof Location) {
                        arena.addShopNPC((Location) loc);
                    }
                }
            }

            manager.addArenaObject(arena);
        }
    }

    public void deleteArena(String id) {
        config.set("arenas." + id, null); // Tohle vymaže celou sekci arény
        // Unlike saveArena, a failed write here is rethrown to the caller as an unchecked
        // exception.
        try {
            config.save(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
