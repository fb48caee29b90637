// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.util;

/** Angles in radians. */
public record EulerAngle(double x, double y, double z) {}
