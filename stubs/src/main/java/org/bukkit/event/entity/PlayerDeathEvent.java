// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityEvent {
    private String deathMessage;
    private boolean keepLevel;
    private int droppedExp;

    public PlayerDeathEvent(Player player, String deathMessage) { super(player); this.deathMessage = deathMessage; }

    @Override public Player getEntity() { return (Player) entity; }
    public String getDeathMessage() { return deathMessage; }
    public void setDeathMessage(String message) { deathMessage = message; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean keep) { keepLevel = keep; }
    public void setDroppedExp(int exp) { droppedExp = exp; } // no experience orbs here
}
