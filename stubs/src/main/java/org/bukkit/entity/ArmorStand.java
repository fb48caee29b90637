// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

/** Flags and poses are only kept. */
public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean basePlate = true, arms, small;
    private EulerAngle headPose, rightArmPose, leftArmPose;

    public ArmorStand(Location location) { super(location, UUID.randomUUID()); }

    public EntityEquipment getEquipment() { return equipment; }
    public void setBasePlate(boolean flag) { basePlate = flag; }
    public void setArms(boolean flag) { arms = flag; }
    public void setSmall(boolean flag) { small = flag; }
    public void setHeadPose(EulerAngle pose) { headPose = pose; }
    public void setRightArmPose(EulerAngle pose) { rightArmPose = pose; }
    public void setLeftArmPose(EulerAngle pose) { leftArmPose = pose; }
}
