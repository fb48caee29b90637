/*
 * Builds a new sidebar scoreboard for one player, showing the arena's phase, the player's coins,
 * the time left and a player count. Each call creates a fresh board and sets it on the player, so
 * calling it again replaces the whole display rather than editing lines. Line texts come from the
 * language messages and are ranked by score, from 7 at the top to 0 at the bottom.
 */
package cz.valbenor.hrdaGetDown;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class ScoreHelper {
    private final HrdaGetDown plugin = HrdaGetDown.getInstance();

    public void setScoreboard(Player player, Arena arena) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();

        String title = plugin.getMessage("scoreboard.title");

        Objective obj = board.registerNewObjective("GetDown", "dummy", title);
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        int timeLeft = arena.getTimer();
        // Splits the timer into minutes and zero-padded seconds, so 125 becomes 2:05.
        String timeFormatted = String.format("%d:%02d", timeLeft / 60, timeLeft % 60);
        // In FIGHT only the alive players are counted. In every other phase all joined players are
        // counted.
        int count = (arena.getState() == ArenaState.FIGHT) ? arena.getAlivePlayers().size() : arena.getPlayers().size();
        String stateName = plugin.getMessage("scoreboard.phase." + arena.getState().name().toLowerCase());

        setLine(obj, plugin.getMessage("scoreboard.line-7"), 7);
        setLine(obj, plugin.getMessage("scoreboard.line-phase").replace("%phase%", stateName), 6);
        setLine(obj, plugin.getMessage("scoreboard.line-coins").replace("%coins%", String.valueOf(arena.getCoins(player.getUniqueId()))), 5);
        setLine(obj, plugin.getMessage("scoreboard.line-time").replace("%time%", timeFormatted), 4);
        setLine(obj, plugin.getMessage("scoreboard.line-3"), 3);
        setLine(obj, plugin.getMessage("scoreboard.line-players").replace("%count%", String.valueOf(count)), 2);
        setLine(obj, plugin.getMessage("scoreboard.line-1"), 1);
        setLine(obj, plugin.getMessage("scoreboard.footer"), 0);

        player.setScoreboard(board);
    }

    // The color suffix keeps identical line texts distinct as score entries
    private void setLine(Objective obj, String text, int score) {
        String entry = text + getUniqueColor(score);
        obj.getScore(entry).setScore(score);
    }

    /**
     * Scores 0 to 7 pick the characters a to f, then 1 and 2, which gives eight distinct color
     * codes. Only scores 0 to 14 fall inside the string.
     */
    private String getUniqueColor(int score) {
        return "§" + "abcdef123456789".charAt(score);
    }
}
