// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.event.entity.EntityDamageEvent;

public class Entity {
    private final UUID uuid;
    private Location location;
    private boolean valid = true, customNameVisible, gravity = true, invulnerable;
    private String customName;
    EntityDamageEvent lastDamage;

    Entity(Location location, UUID uuid) { this.location = location.clone(); this.uuid = uuid; }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * Always moves the entity and returns true, firing no event here; in Bukkit, teleporting a
     * player fires PlayerTeleportEvent, which a handler can cancel.
     */
    public boolean teleport(Location to) {
        if (to == null) throw new IllegalArgumentException("location cannot be null");
        location = to.clone();
        return true;
    }

    public void remove() { valid = false; }
    public boolean isValid() { return valid; }

    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }
    public void setGravity(boolean flag) { gravity = flag; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }

    public EntityDamageEvent getLastDamageCause() { return lastDamage; }
}
