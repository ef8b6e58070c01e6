/*
 * Builds a 27-slot confirmation chest for one listing and opens it for the player. The left three
 * columns hold cancel panes, the right three hold confirm panes, and black filler surrounds slot
 * 13, which shows a copy of the sold item with its amount and required items appended as lore. The
 * holder is tagged CONFIRM_TRADE, keeps the listing as its context, and is given the inventory
 * before the player opens it.
 */
package com.syritec.gui;

import com.syritec.SnapShop;
import com.syritec.model.Listing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ConfirmTradeGUI {

    public static void open(Player player, SnapShop plugin, Listing listing) {
        SnapShopGuiHolder holder = new SnapShopGuiHolder(SnapShopGuiHolder.GuiType.CONFIRM_TRADE);
        holder.setContext(listing);

        int size = 27;
        String title = plugin.getMsg("gui-confirm-title");

        Inventory inv = Bukkit.createInventory(holder, size, title);

        // Cancel zone (Red glass panes in first 3 columns)
        ItemStack cancelPane = createGuiItem(Material.RED_STAINED_GLASS_PANE,
                plugin.getMsg("gui-confirm-btn-cancel"),
                plugin.getMsg("gui-confirm-btn-cancel-lore"));
        // Slot = row * 9 + column, so 0-2, 9-11 and 18-20 are columns 0-2 of the three rows.
        for (int slot : new int[]{0, 1, 2, 9, 10, 11, 18, 19, 20}) {
            inv.setItem(slot, cancelPane);
        }

        // Confirm zone (Green glass panes in last 3 columns)
        ItemStack confirmPane = createGuiItem(Material.GREEN_STAINED_GLASS_PANE,
                plugin.getMsg("gui-confirm-btn-confirm"),
                plugin.getMsg("gui-confirm-btn-confirm-lore"));
        // Columns 6-8 of each row, mirroring the cancel zone.
        for (int slot : new int[]{6, 7, 8, 15, 16, 17, 24, 25, 26}) {
            inv.setItem(slot, confirmPane);
        }

        // Filler items
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // These eight slots plus the 18 button panes and slot 13 account for all 27 slots.
        for (int slot : new int[]{3, 4, 5, 12, 14, 21, 22, 23}) {
            inv.setItem(slot, filler);
        }

        // Item representation in center slot 13
        ItemStack displayItem = listing.getItemSold().clone();
        ItemMeta meta = displayItem.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
            // Falls back to a fresh list if metadata reports lore but returns null, so the add
            // calls below have a list to work on.
            if (lore == null) lore = new ArrayList<>();
            lore.add(plugin.color("&8-----------------------"));
            lore.add(plugin.getMsg("gui-confirm-item-title"));
            lore.add(plugin.getMsg("gui-confirm-item-amount").replace("%amount%", String.valueOf(listing.getItemSold().getAmount())));
            lore.add("");
            lore.add(plugin.getMsg("gui-confirm-item-price-title"));
            // Adds one price line per required stack, named through
            // SellerListingsGUI.formatMaterialName so both views render material names the same
            // way.
            for (ItemStack req : listing.getRequiredItems()) {
                lore.add(plugin.getMsg("gui-confirm-item-price-item")
                        .replace("%amount%", String.valueOf(req.getAmount()))
                        .replace("%material%", SellerListingsGUI.formatMaterialName(req.getType(), plugin)));
            }
            lore.add(plugin.color("&8-----------------------"));
            meta.setLore(lore);
            displayItem.setItemMeta(meta);
        }
        inv.setItem(13, displayItem);

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Always sets the display name but sets lore only when at least one lore string is passed, so
     * the filler pane gets a blank name and no lore; if the stack has no metadata it is returned
     * unnamed.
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
