// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory.meta;

import java.util.*;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

    @Override public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.lore = getLore();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only the display name and lore count here, while Bukkit meta also compares enchantments,
     * item flags and other data.
     */
    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(((ItemMeta) o).displayName, displayName)
                && Objects.equals(((ItemMeta) o).lore, lore);
    }

    @Override public int hashCode() { return Objects.hash(displayName, lore); }
}
