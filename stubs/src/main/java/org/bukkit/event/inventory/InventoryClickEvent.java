// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int slot;

    public InventoryClickEvent(InventoryView view, int slot) { this.view = view; this.slot = slot; }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return view.getPlayer(); }

    public ItemStack getCurrentItem() {
        Inventory top = view.getTopInventory();
        return slot >= 0 && slot < top.getSize() ? top.getItem(slot) : null;
    }
}
