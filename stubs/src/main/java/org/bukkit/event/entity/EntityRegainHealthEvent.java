// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    private final double amount;
    private final RegainReason reason;

    public EntityRegainHealthEvent(Entity entity, double amount, RegainReason reason) { super(entity); this.amount = amount; this.reason = reason; }

    public double getAmount() { return amount; }
    public RegainReason getRegainReason() { return reason; }

    public enum RegainReason { REGEN, SATIATED, EATING }
}
