// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scoreboard;

import java.util.*;

/**
 * Unlike Bukkit's Objective, this stub keeps no name or criteria and cannot be unregistered.
 */
public class Objective {
    private final Scoreboard board;
    private final String displayName;
    private DisplaySlot slot;
    final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String displayName) { this.board = board; this.displayName = displayName; }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }

    public void setDisplaySlot(DisplaySlot slot) {
        Objective other = board.getObjective(slot);
        if (other != null) other.slot = null;
        this.slot = slot;
    }

    public Score getScore(String entry) { return scores.computeIfAbsent(entry, e -> new Score()); }
}
