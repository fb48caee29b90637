// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.block;

import org.bukkit.Material;

/** One block of a world; sign lines are kept here while the block is a *_SIGN. */
public class Block {
    private final int x, y, z;
    private Material type = Material.AIR;
    String[] lines = {"", "", "", ""};

    public Block(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        if (!isSign()) lines = new String[] {"", "", "", ""};
    }

    boolean isSign() { return type.name().endsWith("_SIGN"); }

    public BlockState getState() { return isSign() ? new Sign(this, lines.clone()) : new BlockState(this); }
}
