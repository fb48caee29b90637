// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    /**
     * Ignores the worlds, whereas Bukkit throws IllegalArgumentException for a null location or
     * one in another world.
     */
    public double distanceSquared(Location o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("world", world == null ? null : world.getName());
        m.put("x", x); m.put("y", y); m.put("z", z); m.put("yaw", yaw); m.put("pitch", pitch);
        return m;
    }

    public static Location deserialize(Map<?, ?> m) {
        double[] v = new double[5];
        for (int i = 0; i < 5; i++) v[i] = m.get(List.of("x", "y", "z", "yaw", "pitch").get(i)) instanceof Number n ? n.doubleValue() : 0;
        return new Location(Bukkit.getWorld(String.valueOf(m.get("world"))), v[0], v[1], v[2], (float) v[3], (float) v[4]);
    }

    @Override public boolean equals(Object o) { return o instanceof Location l && toString().equals(l.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }

    @Override public String toString() {
        return (world == null ? "?" : world.getName()) + " " + x + " " + y + " " + z + " (yaw " + yaw + ", pitch " + pitch + ")";
    }
}
