package cz.valbenor.hrdaGetDown;

import static cz.valbenor.hrdaGetDown.GameServer.last;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs around starting, commands and settings. */
class PluginTest {
    @TempDir
    File dir;
    GameServer gs;
    Player admin;

    @BeforeEach
    void start() {
        gs = new GameServer(dir);
        admin = gs.server.login("Admin", true);
    }

    @AfterEach
    void stop() {
        assertEquals(List.of(), gs.server.getErrors());
        gs.server.stop();
    }

    @Test
    void job01StartAndStop() {
        gs.gd(admin, "create a1");
        assertEquals(gs.msg("commands.arena-created").replace("%id%", "a1"), last(admin));
        for (String name : List.of("config.yml", "lang/czech.yml", "arenas.yml", "stats.db")) {
            assertTrue(gs.data(name).isFile(), name);
        }
        assertEquals("0", gs.server.papi(admin, "%getdown_wins%"));

        gs.server.stop();
        assertTrue(YamlConfiguration.loadConfiguration(gs.data("arenas.yml")).contains("arenas.a1"));
    }
}
