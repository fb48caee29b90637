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

    /** Slots past the top inventory are the clicking player's own, from its slot 0; outside both: null. */
    public Inventory getClickedInventory() {
        Inventory top = view.getTopInventory(), own = getWhoClicked().getInventory();
        return slot < 0 ? null : slot < top.getSize() ? top : slot < top.getSize() + own.getSize() ? own : null;
    }

    public ItemStack getCurrentItem() {
        Inventory in = getClickedInventory();
        return in == null ? null : in.getItem(in == view.getTopInventory() ? slot : slot - view.getTopInventory().getSize());
    }
}
