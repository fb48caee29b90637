/*
 * Checks plugin-wide behaviour on a fresh test server per test: the files made on first use, help,
 * permission and argument refusals, player limits, deletion, tab completion, language files and
 * console refusal. gs.restart() gives a new GameServer on the same data folder, so anything
 * asserted after it must have been saved to and loaded from disk. After every test the server must
 * have logged no errors.
 */
package cz.valbenor.hrdaGetDown;

import static cz.valbenor.hrdaGetDown.GameServer.last;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starting, commands and settings. */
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
    void startAndStop() {
        gs.gd(admin, "create a1");
        assertEquals(gs.msg("commands.arena-created").replace("%id%", "a1"), last(admin));
        // The first create leaves all four data files, stats.db included, in the plugin folder.
        for (String name : List.of("config.yml", "lang/czech.yml", "arenas.yml", "stats.db")) {
            assertTrue(gs.data(name).isFile(), name);
        }
        // The placeholder expansion is registered, and a player with no games shows 0.
        assertEquals("0", gs.server.papi(admin, "%getdown_wins%"));

        gs.server.stop();
        // Read after stop, so the arena is on disk by then at the latest.
        assertTrue(YamlConfiguration.loadConfiguration(gs.data("arenas.yml")).contains("arenas.a1"));
    }

    @Test
    void help() {
        Player ann = gs.server.login("Ann", false);
        gs.gd(ann, "");
        // No arguments show the help, and a plain player gets only these three lines.
        assertEquals(List.of(gs.msg("help.header"), gs.msg("help.join"), gs.msg("help.leave")), ann.getMessages());
        gs.gd(admin, "");
        // Admin gets 7 lines: the three player lines, the admin header at index 3, then three
        // more.
        assertEquals(7, admin.getMessages().size());
        assertEquals(gs.msg("help.admin-header"), admin.getMessages().get(3));
    }

    @Test
    void arenaSetupIsSavedAndLoaded() {
        // gs.arena already created a1, so the next create is refused.
        gs.arena(admin, "a1");
        gs.gd(admin, "create a1");
        assertEquals(gs.msg("commands.arena-exists").replace("%id%", "a1"), last(admin));
        gs = gs.restart();

        Arena a = gs.plugin.getArenaManager().getArenaById("a1");
        // These are the positions gs.arena set, now read back from arenas.yml.
        assertEquals(100, a.getMainLobby().getY());
        assertEquals(110, a.getWaitingLobby().getY());
        assertEquals(15, a.getMapSpawn().getX());
        assertEquals(5, a.getMapCorner1().getX());
        assertEquals(15, a.getMapCorner2().getX());
        assertEquals(60, a.getMapFloorY());
        assertEquals(30, a.getShopLobby().getX());
        assertEquals(1, a.getShopNPCs().size());
        assertEquals(2, a.getPvpSpawns().size());
    }

    @Test
    void setupRefusals() {
        Player ann = gs.server.login("Ann", false);
        gs.gd(ann, "create a1");
        assertEquals(gs.msg("commands.no-permission"), last(ann));
        gs.gd(admin, "create");
        assertEquals(gs.msg("commands.missing-id"), last(admin));
        gs.gd(admin, "setmainlobby a1");
        assertEquals(gs.msg("commands.arena-not-found").replace("%id%", "a1"), last(admin));
        gs.gd(admin, "create a1");
        gs.gd(admin, "fly a1");
        // An unknown action on an existing arena is refused with its own message.
        assertEquals(gs.msg("commands.invalid-admin-action"), last(admin));
    }

    @Test
    void minAndMaxPlayersAreCheckedAndKept() {
        gs.gd(admin, "create a1");
        gs.gd(admin, "setminplayers a1 0");
        // These two texts are fixed English strings, not language keys. 0 and a non-number get the
        // same one.
        assertEquals("§cNumber needs to be higher than 0.", last(admin));
        gs.gd(admin, "setmaxplayers a1 x");
        assertEquals("§cNumber needs to be higher than 0.", last(admin));
        // 13 is above the default maximum of 12.
        gs.gd(admin, "setminplayers a1 13");
        assertTrue(last(admin).startsWith("§cThe minplayers cannot be higher"));
        gs.gd(admin, "setminplayers a1 4");
        gs.gd(admin, "setmaxplayers a1 3");
        // A maximum of 3 is below the minimum of 4 set just before, so it is refused. 6 is
        // accepted, and both values survive the restart.
        assertTrue(last(admin).startsWith("§cThe maxplayers cannot be lower"));
        gs.gd(admin, "setmaxplayers a1 6");
        gs = gs.restart();

        Arena a = gs.plugin.getArenaManager().getArenaById("a1");
        assertEquals(4, a.getMinPlayers());
        assertEquals(6, a.getMaxPlayers());
    }

    @Test
    void delete() {
        gs.arena(admin, "a1");
        Player ann = gs.server.login("Ann", false);
        gs.gd(ann, "join a1");
        gs.gd(admin, "delete a1");

        assertEquals(gs.msg("commands.arena-deleted").replace("%id%", "a1"), last(admin));
        // Deleting an arena with Ann inside sends her to the main lobby (y 100) and drops a1 from
        // memory and from arenas.yml.
        assertEquals(100, ann.getLocation().getY());
        assertTrue(gs.plugin.getArenaManager().getArenas().isEmpty());
        assertFalse(YamlConfiguration.loadConfiguration(gs.data("arenas.yml")).contains("arenas.a1"));
    }

    @Test
    void tabCompletion() {
        gs.gd(admin, "create a1");
        Player ann = gs.server.login("Ann", false);
        // Plain players see only three subcommands. Admin's prefix setmi matches one command, join
        // completes arena ids, and the console gets none.
        assertEquals(List.of("join", "leave", "spectate"), gs.server.tabComplete(ann, "gd "));
        assertEquals(List.of("setminplayers"), gs.server.tabComplete(admin, "gd setmi"));
        assertEquals(List.of("a1"), gs.server.tabComplete(ann, "gd join "));
        assertEquals(List.of(), gs.server.tabComplete(gs.server.getConsoleSender(), "gd "));
    }

    @Test
    void language() throws Exception {
        YamlConfiguration lang = YamlConfiguration.loadConfiguration(gs.data("lang/czech.yml"));
        lang.set("help.join", null);
        lang.set("help.header", "&6Edited");
        lang.save(gs.data("lang/czech.yml"));
        // The edited czech.yml lacks help.join and has a new header, and mine.yml defines only
        // help.leave.
        Files.writeString(gs.data("lang/mine.yml").toPath(), "help:\n  leave: '&9Mine'\n");
        gs = gs.restart();

        // The edited value is kept, with & codes turned into § codes.
        assertEquals("§6Edited", gs.msg("help.header"));
        // The removed key is written back into the file on load.
        assertTrue(YamlConfiguration.loadConfiguration(gs.data("lang/czech.yml")).contains("help.join"));
        assertEquals("§cMissing key: no.such", gs.msg("no.such"));

        // Overwriting config.yml leaves only the language setting, and after restart help.leave
        // comes from mine.yml.
        Files.writeString(gs.data("config.yml").toPath(), "language: mine\n");
        gs = gs.restart();
        assertEquals("§9Mine", gs.msg("help.leave"));
    }

    @Test
    void consoleIsRefused() {
        gs.gd(gs.server.getConsoleSender(), "create a1");
        // The console's only reply is this fixed English text, and no arena is made.
        assertEquals(List.of("This command can be only executed by player."), gs.server.getConsoleSender().getMessages());
        assertTrue(gs.plugin.getArenaManager().getArenas().isEmpty());
    }
}
