package com.syritec.gui;

import com.syritec.SnapShop;
import com.syritec.model.DepotItem;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shows a player's depot, 45 items per page, with page and close controls in the bottom row.
 */
public class DepotGUI {

    /**
     * Returns at once; the screen opens only when the depot load completes.
     */
    public static void open(Player player, SnapShop plugin, int page) {
        // The items are read off the main thread; the screen is built back on it.
        plugin.getDatabaseManager().loadDepotItems(player.getUniqueId()).thenAccept(items ->
                Bukkit.getScheduler().runTask(plugin, () -> build(player, plugin, page, items)));
    }

    private static void build(Player player, SnapShop plugin, int page, List<DepotItem> items) {
        // The click handler reads the item by page * 45 + slot from the whole list in the context.
        SnapShopGuiHolder holder = new SnapShopGuiHolder(SnapShopGuiHolder.GuiType.DEPOT);
        // This is the list as loaded when the screen opened. It does not change until the screen
        // opens again.
        holder.setContext(items);
        holder.setPage(page);

        Inventory inv = Bukkit.createInventory(holder, 54, plugin.getMsg("gui-depot-title"));

        // With 46 items, page 0 shows indices 0-44 and a next arrow, and page 1 shows index 45 in
        // slot 0 and a previous arrow. The page must not be negative. A page past the end leaves
        // the grid empty and shows no next arrow.
        int startIndex = page * 45;
        int endIndex = Math.min(startIndex + 45, items.size());
        for (int i = startIndex; i < endIndex; i++) {
            inv.setItem(i - startIndex, items.get(i).getItem());
        }

        // The filler goes in first so that the arrows and the close button placed after it replace
        // it.
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int slot = 45; slot < 54; slot++) {
            inv.setItem(slot, filler);
        }
        if (page > 0) {
            inv.setItem(45, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-prev")));
        }
        if (endIndex < items.size()) {
            inv.setItem(53, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-next")));
        }
        inv.setItem(49, createGuiItem(Material.BARRIER, plugin.getMsg("gui-main-close")));

        // The inventory is attached only now because creating it needed the holder first.
        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Meta is null for air, so such an item comes back without a name. Lore is set only when lines
     * are given.
     */
    private static ItemStack createGuiItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) {
                meta.setLore(Arrays.asList(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
