// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.block;

public class BlockState {
    protected final Block block;

    BlockState(Block block) { this.block = block; }

    public boolean update() { return true; }
}
