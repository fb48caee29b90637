// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

public record Color(int rgb) {
    public static final Color LIME = fromRGB(0x00FF00);

    public static Color fromRGB(int rgb) { return new Color(rgb & 0xFFFFFF); }
}
