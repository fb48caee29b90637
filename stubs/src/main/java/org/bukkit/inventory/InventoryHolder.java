// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
