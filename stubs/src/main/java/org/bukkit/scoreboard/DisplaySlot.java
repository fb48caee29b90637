// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scoreboard;

public enum DisplaySlot { SIDEBAR, PLAYER_LIST, BELOW_NAME }
