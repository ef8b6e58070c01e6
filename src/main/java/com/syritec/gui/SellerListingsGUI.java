/*
 * Builds one 54-slot page of a single seller's listings and opens it for the player. Each
 * listing's item is cloned and given lore with its id, seller, amount, required items and a hint
 * that depends on whether the viewer is the seller. The bottom row carries back, previous, next
 * and close buttons. The holder is tagged SELLER_LISTINGS and stores the seller UUID and page.
 * formatMaterialName is shared with the confirm screen and picks English or Turkish names from the
 * "language" config key.
 */
package com.syritec.gui;

import com.syritec.SnapShop;
import com.syritec.model.Listing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SellerListingsGUI {

    public static void open(Player player, SnapShop plugin, UUID sellerUuid, int page) {
        SnapShopGuiHolder holder = new SnapShopGuiHolder(SnapShopGuiHolder.GuiType.SELLER_LISTINGS);
        holder.setContext(sellerUuid);
        holder.setPage(page);

        // The title name comes from the server's player record rather than the listing; "Player"
        // is used when no name is known.
        String sellerName = Bukkit.getOfflinePlayer(sellerUuid).getName();
        if (sellerName == null) sellerName = "Player";

        int size = 54;
        String title = plugin.getMsg("gui-seller-title").replace("%player%", sellerName);

        Inventory inv = Bukkit.createInventory(holder, size, title);

        List<Listing> listings = plugin.getSnapShopManager().getPlayerListings(sellerUuid);
        int itemsPerPage = 45;
        int startIndex = page * itemsPerPage;
        // Same 45-per-page paging as the main menu: page 2 of 100 listings covers indices 90-99.
        int endIndex = Math.min(startIndex + itemsPerPage, listings.size());

        for (int i = startIndex; i < endIndex; i++) {
            Listing listing = listings.get(i);
            // Cloned so the lore added below never reaches the listing's own item.
            ItemStack displayItem = listing.getItemSold().clone();
            ItemMeta meta = displayItem.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                if (lore == null) lore = new ArrayList<>();

                lore.add(plugin.color("&8-----------------------"));
                lore.add(plugin.getMsg("gui-seller-lore-header").replace("%id%", String.valueOf(listing.getId())));
                lore.add(plugin.getMsg("gui-seller-lore-seller").replace("%player%", listing.getSellerName()));
                lore.add(plugin.getMsg("gui-seller-lore-amount").replace("%amount%", String.valueOf(listing.getItemSold().getAmount())));
                lore.add("");
                lore.add(plugin.getMsg("gui-seller-lore-price-title"));
                for (ItemStack req : listing.getRequiredItems()) {
                    lore.add(plugin.getMsg("gui-seller-lore-price-item")
                            .replace("%amount%", String.valueOf(req.getAmount()))
                            .replace("%material%", formatMaterialName(req.getType(), plugin)));
                }
                lore.add("");
                // Only the hint line differs: the seller sees a cancel hint, everyone else a buy
                // hint.
                if (listing.getSellerUuid().equals(player.getUniqueId())) {
                    lore.add(plugin.getMsg("gui-seller-lore-cancel"));
                } else {
                    lore.add(plugin.getMsg("gui-seller-lore-buy"));
                }
                lore.add(plugin.color("&8-----------------------"));

                meta.setLore(lore);
                displayItem.setItemMeta(meta);
            }
            // Maps the global index into slots 0-44 of the page.
            inv.setItem(i - startIndex, displayItem);
        }

        // Bottom Row
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int slot = 45; slot < 54; slot++) {
            inv.setItem(slot, filler);
        }

        // The back button always takes slot 45, so previous sits in 46 and next in 52, unlike the
        // main menu's 45 and 53.
        inv.setItem(45, createGuiItem(Material.ARROW, plugin.getMsg("gui-seller-back"))); // Back to main menu
        if (page > 0) {
            inv.setItem(46, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-prev"))); // Previous Page
        }
        if (endIndex < listings.size()) {
            inv.setItem(52, createGuiItem(Material.ARROW, plugin.getMsg("gui-main-next"))); // Next Page
        }
        inv.setItem(49, createGuiItem(Material.BARRIER, plugin.getMsg("gui-main-close"))); // Close

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Reads the config on every call and lowercases it with the default locale; "english" gives a
     * title-cased enum name, and any other value, including the "turkish" default, uses a fixed
     * table with the same title-casing as fallback.
     */
    public static String formatMaterialName(Material material, SnapShop plugin) {
        // Converting enum to human readable names based on config selection
        String lang = plugin.getConfig().getString("language", "turkish").toLowerCase();

        if (lang.equals("english")) {
            // Format to normal: DIAMOND -> Diamond, GOLDEN_APPLE -> Golden Apple
            String name = material.name().replace("_", " ").toLowerCase(Locale.ROOT);
            String[] words = name.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String w : words) {
                // Skips empty tokens so charAt(0) is never called on an empty string.
                if (!w.isEmpty()) {
                    sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
                }
            }
            // Trim drops the space appended after the last word.
            return sb.toString().trim();
        } else {
            // Turkish names of common items
            if (material == Material.DIAMOND) return "Elmas";
            if (material == Material.GOLDEN_APPLE) return "Altın Elma";
            if (material == Material.ENCHANTED_GOLDEN_APPLE) return "Büyülü Altın Elma";
            if (material == Material.EMERALD) return "Zümrüt";
            if (material == Material.GOLD_INGOT) return "Altın Külçesi";
            if (material == Material.IRON_INGOT) return "Demir Külçesi";
            if (material == Material.GRASS_BLOCK) return "Çimen Bloğu";
            if (material == Material.APPLE) return "Elma";
            if (material == Material.COAL) return "Kömür";
            if (material == Material.NETHERITE_INGOT) return "Netherit Külçesi";
            if (material == Material.TOTEM_OF_UNDYING) return "Ölümsüzlük Totemi";
            if (material == Material.ELYTRA) return "Elytra";
            if (material == Material.EXPERIENCE_BOTTLE) return "Tecrübe Şişesi";
            if (material == Material.GOLDEN_CARROT) return "Altın Havuç";
            if (material == Material.BOOK) return "Kitap";
            if (material == Material.ENCHANTED_BOOK) return "Büyülü Kitap";

            // Same title-casing as the English branch, used for materials missing from the table.
            String name = material.name().replace("_", " ").toLowerCase(Locale.ROOT);
            String[] words = name.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String w : words) {
                if (!w.isEmpty()) {
                    sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
                }
            }
            return sb.toString().trim();
        }
    }

    /**
     * Sets the display name, and lore only when lore strings are passed; a stack with no metadata
     * comes back unnamed.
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
