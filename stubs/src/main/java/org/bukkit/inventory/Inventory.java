// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Material;

/** Slots hold copies of the stacks put in; empty slots are null. The holder is not kept. */
public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Tops up matching stacks, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack add = stacks[i].clone();
            for (int pass = 0; pass < 2; pass++)
                for (int s = 0; s < items.length && add.getAmount() > 0; s++) {
                    if (pass == 1 && items[s] == null) (items[s] = add.clone()).setAmount(0);
                    if (items[s] == null || !items[s].isSimilar(add)) continue;
                    int k = Math.max(0, Math.min(add.getAmount(), add.getType().getMaxStackSize() - items[s].getAmount()));
                    items[s].setAmount(items[s].getAmount() + k);
                    add.setAmount(add.getAmount() - k);
                }
            if (add.getAmount() > 0) left.put(i, add);
        }
        return left;
    }

    public ItemStack[] getContents() {
        ItemStack[] c = new ItemStack[items.length];
        for (int i = 0; i < c.length; i++) c[i] = items[i] == null ? null : items[i].clone();
        return c;
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("too many items: " + contents.length);
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    public void clear() { java.util.Arrays.fill(items, null); }
}
