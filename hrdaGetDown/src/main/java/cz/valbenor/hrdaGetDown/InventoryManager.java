package cz.valbenor.hrdaGetDown;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps each player's items while they play, in memory only, and gives them back once.
 */
public class InventoryManager {
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();

    public void saveAndClearInventory(Player player) {
        savedInventories.put(player.getUniqueId(), player.getInventory().getContents());
        player.getInventory().clear();
    }

    /**
     * Without a saved inventory nothing happens.
     */
    public void restoreInventory(Player player) {
        ItemStack[] items = savedInventories.remove(player.getUniqueId());
        if (items != null) {
            player.getInventory().setContents(items);
        }
    }

    public boolean hasSavedInventory(Player player) {
        return savedInventories.containsKey(player.getUniqueId());
    }
}
