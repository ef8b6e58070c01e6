/*
 * Builds a 45-slot sell screen whose top four rows copy the player's 36 storage slots, with glass
 * panes and a close button in the bottom row. The holder is tagged SELL_SELECT so the click
 * handler can recognise the screen. The player's contents are read once, at the moment the screen
 * opens.
 */
package com.syritec.gui;

import com.syritec.SnapShop;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The sell screen: slots 0-35 mirror the player's inventory slots of the same numbers, so a click
 * names the stack to sell; the bottom row holds the close button.
 */
public class SellSelectGUI {

    public static void open(Player player, SnapShop plugin) {
        SnapShopGuiHolder holder = new SnapShopGuiHolder(SnapShopGuiHolder.GuiType.SELL_SELECT);
        Inventory inv = Bukkit.createInventory(holder, 45, plugin.getMsg("gui-sell-title"));

        // Numbers 0-35 cover the hotbar and main storage. An empty slot yields null, which leaves
        // the matching screen slot empty.
        for (int slot = 0; slot < 36; slot++) {
            inv.setItem(slot, player.getInventory().getItem(slot));
        }

        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Starting at 36 keeps the filler off the mirrored stacks. Slot 40 sits mid-row and is
        // overwritten by the close button next.
        for (int slot = 36; slot < 45; slot++) {
            inv.setItem(slot, filler);
        }
        inv.setItem(40, createGuiItem(Material.BARRIER, plugin.getMsg("gui-main-close")));

        // The holder has to exist before the inventory is created, so it gets the inventory
        // afterwards. Until then its getInventory returns null.
        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * If the material has no meta, the stack is returned without a name. Lore is set only when
     * lines are passed, and the calls here pass none.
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
