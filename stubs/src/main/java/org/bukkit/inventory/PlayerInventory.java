// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** The 36 storage slots of a player (0-8 hotbar). */
public class PlayerInventory extends Inventory {
    public PlayerInventory(Player player) { super(player, 36, "Crafting"); }
}
