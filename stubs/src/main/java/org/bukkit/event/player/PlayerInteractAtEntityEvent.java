// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.Cancellable;

public class PlayerInteractAtEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity clicked;

    public PlayerInteractAtEntityEvent(Player player, Entity clicked) { super(player); this.clicked = clicked; }

    public Entity getRightClicked() { return clicked; }
}
