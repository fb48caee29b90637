// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
