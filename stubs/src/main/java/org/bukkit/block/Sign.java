// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    Sign(Block block, String[] lines) { super(block); this.lines = lines; }

    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String line) { lines[i] = line == null ? "" : line; }

    /** Writes the lines to the block; false when it is no longer a sign. */
    @Override public boolean update() {
        if (!block.isSign()) return false;
        block.lines = lines.clone();
        return true;
    }
}
