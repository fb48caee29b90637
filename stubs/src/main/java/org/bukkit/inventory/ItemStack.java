// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

/** getItemMeta() gives a copy (null for AIR; LeatherArmorMeta for LEATHER_*); hasItemMeta() is true once set. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public boolean hasItemMeta() { return meta != null; }

    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : newMeta(); }

    private ItemMeta newMeta() {
        return type == Material.AIR ? null : type.name().startsWith("LEATHER_") ? new LeatherArmorMeta() : new ItemMeta();
    }

    /**
     * Always returns true here, while Bukkit returns false when the meta does not suit the item's
     * material.
     */
    public boolean setItemMeta(ItemMeta m) {
        meta = m == null || m.equals(newMeta()) ? null : m.clone();
        return true;
    }

    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(o.meta, meta); }

    @Override public ItemStack clone() {
        ItemStack c = new ItemStack(type, amount);
        c.meta = meta == null ? null : meta.clone();
        return c;
    }

    @Override public String toString() {
        return type + " x" + amount + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "");
    }
}
