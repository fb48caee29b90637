// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private static final Color DEFAULT = Color.fromRGB(0xA06540);
    private Color color = DEFAULT;

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color == null ? DEFAULT : color; }

    @Override public LeatherArmorMeta clone() { return (LeatherArmorMeta) super.clone(); }

    @Override public boolean equals(Object o) { return super.equals(o) && ((LeatherArmorMeta) o).color.equals(color); }

    @Override public int hashCode() { return super.hashCode() * 31 + color.hashCode(); }
}
