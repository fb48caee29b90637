// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    public static String stripColor(String s) {
        return s == null ? null : s.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }
}
