/*
 * Keeps per-player counters in an SQLite table with one row per UUID, and creates the table when
 * the manager is built. Every call opens its own connection from the stored URL and closes it
 * through try-with-resources, so no connection is held between calls. getStat reads one column,
 * and addStat inserts or adds to it. SQL errors are logged rather than thrown.
 */
package cz.valbenor.hrdaGetDown;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * Player stats (wins, losses, kills, deaths, games_played) in stats.db, an SQLite file in the
 * plugin's data folder. The stat name is a column of player_stats.
 */
public class DatabaseManager {
    private final HrdaGetDown plugin;
    private final String url;

    public DatabaseManager(HrdaGetDown plugin) {
        this.plugin = plugin;
        // The folder must exist before SQLite can create stats.db inside it.
        plugin.getDataFolder().mkdirs();
        this.url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "stats.db").getAbsolutePath();
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS player_stats (uuid TEXT PRIMARY KEY, "
                    + "wins INTEGER NOT NULL DEFAULT 0, losses INTEGER NOT NULL DEFAULT 0, "
                    + "kills INTEGER NOT NULL DEFAULT 0, deaths INTEGER NOT NULL DEFAULT 0, "
                    + "games_played INTEGER NOT NULL DEFAULT 0)");
        } catch (SQLException e) {
            // Construction still completes after this error.
            plugin.getLogger().severe("Could not open the stats database: " + e.getMessage());
        }
    }

    /**
     * A player with no row has 0 of every stat.
     */
    public int getStat(UUID uuid, String stat) {
        try (Connection c = DriverManager.getConnection(url);
             PreparedStatement ps = c.prepareStatement("SELECT " + stat + " FROM player_stats WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // Without a row, next() is false and 0 is returned.
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read " + stat + ": " + e.getMessage());
            // A failed read returns 0, the same as a real zero.
            return 0;
        }
    }

    public void addStat(UUID uuid, String stat, int amount) {
        try (Connection c = DriverManager.getConnection(url);
             PreparedStatement ps = c.prepareStatement("INSERT INTO player_stats (uuid, " + stat + ") VALUES (?, ?) "
                     + "ON CONFLICT(uuid) DO UPDATE SET " + stat + " = " + stat + " + excluded." + stat)) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, amount);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not update " + stat + ": " + e.getMessage());
        }
    }
}
