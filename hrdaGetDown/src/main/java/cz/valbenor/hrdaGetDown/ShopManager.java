/*
 * Builds the shop inventory window from shop.yml. The constructor loads the file and first copies
 * the bundled default into the data folder when it is missing. openGDShop then reads every entry
 * under shop.items and turns each one into an item stack with a price line in its lore. It puts
 * each item at its configured slot and then opens the window for the player.
 */
package cz.valbenor.hrdaGetDown;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopManager {

    private final HrdaGetDown plugin = HrdaGetDown.getInstance();
    private File file;
    private FileConfiguration shopConfig;

    public ShopManager() {
        loadConfig();
    }

    public void loadConfig() {
        file = new File(plugin.getDataFolder(), "shop.yml");
        if (!file.exists()) {
            plugin.saveResource("shop.yml", false);
        }
        shopConfig = YamlConfiguration.loadConfiguration(file);
    }

    public void openGDShop(Player player) {
        // The size defaults to 45 when unset. The same value bounds the slot check below.
        int size = shopConfig.getInt("shop.size", 45);
        Inventory gui = Bukkit.createInventory(null, size, plugin.getMessage("shop.title"));

        ConfigurationSection itemsSection = shopConfig.getConfigurationSection("shop.items");
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemInfo = itemsSection.getConfigurationSection(key);
                if (itemInfo == null) continue;

                // Nacteni dat z yml
                int slot = itemInfo.getInt("slot");
                // A missing material falls back to STONE and is uppercased before lookup. A
                // missing name falls back to the entry key.
                String matName = itemInfo.getString("material", "STONE").toUpperCase();
                String name = itemInfo.getString("name", key);
                int price = itemInfo.getInt("price", 0);
                int amount = itemInfo.getInt("amount", 1);

                // Ziskame material z enumu
                Material material = Material.matchMaterial(matName);
                // An unknown material is logged and that entry is skipped, so one bad entry does
                // not stop the rest.
                if (material == null) {
                    plugin.getLogger().warning("Neznamy material v shop.yml: " + matName);
                    continue;
                }

                // Vytvorime item
                ItemStack item = createShopItem(material, name, price, amount);

                // Umisteni bacha na velikost invu
                if (slot >= 0 && slot < size) {
                    // An item whose slot lies outside 0 to size minus 1 is dropped without a
                    // warning. A missing slot reads as 0.
                    gui.setItem(slot, item);
                }
            }
        }
        player.openInventory(gui);
    }

    /**
     * The name is shown in yellow. The lore has an empty spacer line, then the localized prefix
     * with the price in green, followed by Coins.
     */
    private ItemStack createShopItem(Material material, String name, int price, int amount) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§e" + name);
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(plugin.getMessage("shop.price-lore-prefix") + " §a" + price + " Coins");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    public FileConfiguration getShopConfig() {
        return shopConfig;
    }
}
