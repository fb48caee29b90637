// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) { super(entity, damage); this.damager = damager; }

    public Entity getDamager() { return damager; }
}
