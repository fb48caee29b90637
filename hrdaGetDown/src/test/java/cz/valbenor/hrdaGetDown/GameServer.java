package cz.valbenor.hrdaGetDown;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Starts the stand-in server in a run folder with the plugin loaded from its plugin.yml, and sets
 * arenas up through an admin's commands.
 */
final class GameServer {
    final File dir;
    final Server server;
    final HrdaGetDown plugin;

    GameServer(File dir) {
        this.dir = dir;
        server = new Server(dir, null);
        plugin = (HrdaGetDown) server.loadPlugin(GameServer.class.getClassLoader());
        server.enablePlugins();
    }

    GameServer restart() {
        server.stop();
        return new GameServer(dir);
    }

    File data(String name) {
        return new File(dir, "plugins/HrdaGetDown/" + name);
    }

    void gd(CommandSender sender, String args) {
        server.dispatchCommand(sender, "gd " + args);
    }

    /** Moves the player there, then runs each command as them. */
    void at(Player p, double x, double y, double z, String... commands) {
        server.move(p, x, y, z);
        for (String c : commands) gd(p, c);
    }

    String msg(String key) {
        return plugin.getMessage(key);
    }

    static String last(Player p) {
        List<String> m = p.getMessages();
        return m.isEmpty() ? null : m.get(m.size() - 1);
    }

    /**
     * Main lobby 0 100 0, waiting lobby 0 110 0, map from 5 60 5 to 15 70 15 with the floor at 60
     * and the spawn on top, shop 30 100 30 with one NPC, PvP spawns at 50 64 50 and 60 64 60.
     */
    Arena arena(Player admin, String id) {
        gd(admin, "create " + id);
        at(admin, 0, 100, 0, "setmainlobby " + id);
        at(admin, 0, 110, 0, "setwaitinglobby " + id);
        at(admin, 5, 60, 5, "setmapcorner1 " + id, "setmapfloor " + id);
        at(admin, 15, 70, 15, "setmapcorner2 " + id, "setmapspawn " + id);
        at(admin, 30, 100, 30, "setshop " + id, "addshopnpc " + id);
        at(admin, 50, 64, 50, "addpvpspawn " + id);
        at(admin, 60, 64, 60, "addpvpspawn " + id);
        return plugin.getArenaManager().getArenaById(id);
    }
}
