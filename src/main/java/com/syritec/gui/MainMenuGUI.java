/*
 * Builds one 54-slot page of seller heads and opens it for the player. Every current listing is
 * scanned once to collect each distinct seller's name and listing count; then up to 45 sellers for
 * the requested page fill slots 0-44. The bottom row is filler with a close barrier, plus previous
 * and next arrows when such pages exist. The page number is stored on the MAIN_MENU holder.
 */
package com.syritec.gui;

import com.syritec.SnapShop;
import com.syritec.model.Listing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class MainMenuGUI {

    public static void open(Player player, SnapShop plugin, int page) {
        SnapShopGuiHolder holder = new SnapShopGuiHolder(SnapShopGuiHolder.GuiType.MAIN_MENU);
        holder.setPage(page);

        int size = 54;
        String title = plugin.getMsg("gui-main-title");

        Inventory inv = Bukkit.createInventory(holder, size, title);

        // Retrieve distinct sellers from listings
        List<Listing> listings = plugin.getSnapShopManager().getListings();
        // Insertion-ordered, so sellers appear in the order of their first listing; a later
        // listing from the same seller replaces the stored name but keeps that position.
        Map<UUID, String> sellers = new LinkedHashMap<>();
        Map<UUID, Integer> listingCounts = new HashMap<>();

        for (Listing l : listings) {
            sellers.put(l.getSellerUuid(), l.getSellerName());
            // Filled in the same loop as sellers, so every seller key also has a count here.
            listingCounts.put(l.getSellerUuid(), listingCounts.getOrDefault(l.getSellerUuid(), 0) + 1);
        }

        List<UUID> sellerUuids = new ArrayList<>(sellers.keySet());
        int itemsPerPage = 45;
        // Example: page 1 with 60 sellers gives startIndex 45 and endIndex min(90, 60) = 60, so 15
        // heads are shown.
        int startIndex = page * itemsPerPage;
        int endIndex = Math.min(startIndex + itemsPerPage, sellerUuids.size());

        for (int i = startIndex; i < endIndex; i++) {
            UUID sellerUuid = sellerUuids.get(i);
            String sellerName = sellers.get(sellerUuid);
            // Cannot miss, because both maps receive the same UUIDs in the loop above.
            int count = listingCounts.get(sellerUuid);

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                // Uses the seller's UUID so the head shows that player's skin.
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(sellerUuid));
                meta.setDisplayName(plugin.color("&6" + sellerName));
                meta.setLore(Arrays.asList(
                        plugin.getMsg("gui-main-head-lore1"),
                        plugin.getMsg("gui-main-head-lore2"),
                        "",
                        plugin.getMsg("gui-main-head-lore3").replace("%count%", String.valueOf(count))
                ));
                head.setItemMeta(meta);
            }
            // Shifts the global index into slots 0-44 of this page.
            inv.setItem(i - startIndex, head);
        }

        // Bottom Row (Slots 45 - 53)
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Filler goes in first so the buttons placed afterwards overwrite their slots.
        for (int slot = 45; slot < 54; slot++) {
            inv.setItem(slot, filler);
        }

        // Pagination buttons
        if (page > 0) {
            inv.setItem(45, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-prev")));
        }
        // A next arrow appears only if sellers remain past this page; with exactly 45 sellers on
        // page 0, endIndex equals the size and no arrow is shown.
        if (endIndex < sellerUuids.size()) {
            inv.setItem(53, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-next")));
        }

        // Close Button (slot 49)
        inv.setItem(49, createGuiItem(Material.BARRIER, plugin.getMsg("gui-main-close")));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Sets the name, plus lore only when lore strings are given; a stack without metadata is
     * returned unchanged.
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
