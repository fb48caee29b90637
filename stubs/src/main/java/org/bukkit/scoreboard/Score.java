// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scoreboard;

public class Score {
    private Integer score;

    public int getScore() { return score == null ? 0 : score; }
    public void setScore(int score) { this.score = score; }
    public boolean isScoreSet() { return score != null; }
}
