// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.*;

public class BlockBreakEvent extends Event implements Cancellable {
    private final Block block;
    private final Player player;

    public BlockBreakEvent(Block block, Player player) { this.block = block; this.player = player; }

    public Block getBlock() { return block; }
    public Player getPlayer() { return player; }
}
