/*
 * Holds the in-memory list of active listings and runs the create, buy and cancel flows against it
 * and the database manager. Each flow checks inventories on the calling thread, starts an
 * asynchronous database call, and then updates the cache and hands out items in a task scheduled
 * on the server thread. lockedListings marks listing IDs whose removal is in flight;
 * purchaseListing and cancelListing refuse a locked ID and release it in the scheduled task or on
 * an early exit. Items that don't fit in an inventory go to a per-player depot stored through the
 * database manager.
 */
package com.syritec.manager;

import com.syritec.SnapShop;
import com.syritec.gui.SellerListingsGUI;
import com.syritec.model.Listing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SnapShopManager {

    private final SnapShop plugin;
    /**
     * Copy-on-write, so the loops over the cache iterate a snapshot while database callbacks add
     * or remove entries.
     */
    private final List<Listing> listingsCache = new CopyOnWriteArrayList<>();
    /**
     * IDs of listings being bought or cancelled; while an ID is here, a second purchase or cancel
     * of it is refused.
     */
    private final Set<Integer> lockedListings = ConcurrentHashMap.newKeySet();

    public SnapShopManager(SnapShop plugin) {
        this.plugin = plugin;
    }

    public void loadListings() {
        // The callback may run off the server thread; clear then addAll replaces the whole cache
        // with the loaded set.
        plugin.getDatabaseManager().loadListings().thenAccept(listings -> {
            listingsCache.clear();
            listingsCache.addAll(listings);
            plugin.getLogger().info(listingsCache.size() + " aktif ilan hafızaya yüklendi.");
        }).exceptionally(ex -> {
            plugin.getLogger().log(Level.SEVERE, "İlanlar hafızaya yüklenirken hata oluştu!", ex);
            return null;
        });
    }

    /**
     * Returns the live cache, not a copy, so callers see later additions and removals.
     */
    public List<Listing> getListings() { return listingsCache; }

    public List<Listing> getPlayerListings(UUID playerUuid) {
        List<Listing> playerListings = new ArrayList<>();
        for (Listing listing : listingsCache) {
            if (listing.getSellerUuid().equals(playerUuid)) {
                playerListings.add(listing);
            }
        }
        return playerListings;
    }

    /* ==========================================================
       VERİTABANINA İLAN EKLEME
       ========================================================== */
    public void createListing(Player seller, ItemStack item, List<ItemStack> requirements) {
        // Items leave the seller before the database insert; if the insert yields -1 they are
        // returned in the else branch below.
        if (!removeListingItemFromSeller(seller, item)) {
            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("not-enough-items")
                    .replace("%amount%", String.valueOf(item.getAmount())));
            return;
        }

        plugin.getDatabaseManager().addListing(seller.getUniqueId(), seller.getName(), item, requirements)
                .thenAccept(id -> {
                    // -1 marks a failed insert; any other value becomes the listing ID.
                    if (id != -1) {
                        Listing listing = new Listing(id, seller.getUniqueId(), seller.getName(), item, requirements, System.currentTimeMillis());
                        listingsCache.add(listing);
                        seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("listing-created"));

                        // DETAYLI KONSOL LOG KAYDI
                        plugin.getLogger().info("YENİ İLAN: " + seller.getName() + " (UUID: " + seller.getUniqueId() + ") " 
                                + item.getType() + " x" + item.getAmount() + " ilanını oluşturdu. ID: " + id);
                    } else {
                        // The callback may run off the main thread, so the items go back on it.
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            giveItemOrToDepot(seller.getUniqueId(), item);
                            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("db-error"));
                        });
                    }
                });
    }

    /**
     * Takes itemToSell.getAmount() items matching by isSimilar from the full inventory contents. A
     * first pass totals the matches and returns false without changing anything if they fall
     * short; the second pass drains stacks in slot order, e.g. 40 wanted from stacks of 32 then 16
     * clears the 32 and leaves 8.
     */
    private boolean removeListingItemFromSeller(Player seller, ItemStack itemToSell) {
        ItemStack[] contents = seller.getInventory().getContents();
        int remaining = itemToSell.getAmount();

        int found = 0;
        for (ItemStack item : contents) {
            if (item != null && item.isSimilar(itemToSell)) found += item.getAmount();
        }
        if (found < remaining) return false;

        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || !item.isSimilar(itemToSell)) continue;

            int amount = item.getAmount();

            if (amount >= remaining) {
                item.setAmount(amount - remaining);
                remaining = 0;
                break;
            } else {
                remaining -= amount;
                // Stack fully used; the slot is nulled so setContents writes it back empty.
                contents[i] = null;
            }
        }

        seller.getInventory().setContents(contents);
        seller.updateInventory();
        return true;
    }

    /* ==========================================================
       İLAN SATIN ALMA
       ========================================================== */
    public synchronized void purchaseListing(Player buyer, int listingId) {
        // The method is synchronized, so this check and the add below cannot interleave between
        // two calls; the database removal finishes later, which is why the ID stays locked until
        // the scheduled task runs.
        if (lockedListings.contains(listingId)) {
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("listing-locked"));
            return;
        }

        Listing listing = null;
        for (Listing l : listingsCache) {
            if (l.getId() == listingId) { listing = l; break; }
        }

        if (listing == null) {
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("listing-no-longer-exists"));
            return;
        }

        if (listing.getSellerUuid().equals(buyer.getUniqueId())) {
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("cannot-buy-own"));
            return;
        }

        // Locked before the inventory checks, so every early return from here on removes the ID
        // again.
        lockedListings.add(listingId);

        Listing finalListing = listing;

        if (!hasInventorySpace(buyer, finalListing.getItemSold())) {
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("no-inv-space"));
            lockedListings.remove(listingId);
            return;
        }

        // --- KESİN ÖDEME KONTROLÜ ---
        if (!hasAndRemoveItems(buyer, finalListing.getRequiredItems(), false)) {
            // The dry run found too little; formatMissingItems reports per material how many are
            // short.
            String missingStr = formatMissingItems(buyer, finalListing.getRequiredItems());
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("missing-payment-items")
                    .replace("%items%", missingStr));
            lockedListings.remove(listingId);
            return;
        }

        // Repeats the same matching with doRemove true, this time writing the reduced storage
        // contents back.
        boolean paymentTaken = hasAndRemoveItems(buyer, finalListing.getRequiredItems(), true);

        if (!paymentTaken) {
            buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("inventory-changed-error"));
            lockedListings.remove(listingId);
            return;
        }

        // 2. DB'DEN SİL
        // The item and the payment change hands only after the database confirms the removal; on
        // failure the payment goes back and the listing stays for sale.
        plugin.getDatabaseManager().removeListing(listingId).exceptionally(ex -> false).thenAccept(success -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Released on the server thread before either branch, so the listing can be bought
                // again after a refund.
                lockedListings.remove(listingId);
                if (!success) {
                    // Refunds each payment stack to the buyer, falling back to the depot when
                    // there is no room.
                    for (ItemStack payItem : finalListing.getRequiredItems()) {
                        giveItemOrToDepot(buyer, payItem.clone());
                    }
                    buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("db-error"));
                    return;
                }
                // Removed from the cache only after the database confirmed, so a failed removal
                // leaves it listed.
                listingsCache.remove(finalListing);

                // 3. ALICIYA ÜRÜNÜ VER
                // The inventory may have filled while the removal ran; then the item goes to the
                // depot.
                giveItemOrToDepot(buyer, finalListing.getItemSold().clone());

                // 4. SATICIYA ÖDEMEYİ ÇEKMECEYE AKTAR
                for (ItemStack payItem : finalListing.getRequiredItems()) {
                    // The payment always goes to the seller's depot, never straight into the
                    // inventory, whether or not the seller is online.
                    plugin.getDatabaseManager().addDepotItem(finalListing.getSellerUuid(), payItem.clone());
                }

                Player seller = Bukkit.getPlayer(finalListing.getSellerUuid());
                if (seller != null && seller.isOnline()) {
                    seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("trade-success-seller"));
                }
                buyer.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("trade-success-buyer"));
                
                // DETAYLI KONSOL LOG KAYDI
                plugin.getLogger().info("TAKAS BAŞARILI: " + buyer.getName() + " satın aldı -> " 
                        + finalListing.getItemSold().getType() + " (ID: " + finalListing.getId() 
                        + ") Satan: " + finalListing.getSellerName());
            });
        });
    }

    /* ==========================================================
       İLAN İPTAL ETME
       ========================================================== */
    public synchronized void cancelListing(Player seller, int listingId) {
        // Unlike purchaseListing, every check here runs before the ID is locked, so no early
        // return has to release it.
        if (lockedListings.contains(listingId)) {
            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("cancel-locked"));
            return;
        }

        Listing listing = null;
        for (Listing l : listingsCache) {
            if (l.getId() == listingId) { listing = l; break; }
        }
        if (listing == null) {
            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("listing-no-longer-exists"));
            return;
        }
        if (!listing.getSellerUuid().equals(seller.getUniqueId())) {
            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("not-your-listing"));
            return;
        }

        if (!hasInventorySpace(seller, listing.getItemSold())) {
            seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("cancel-no-space"));
            return;
        }

        lockedListings.add(listingId);

        Listing finalListing = listing;

        plugin.getDatabaseManager().removeListing(listingId).thenAccept(success -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (success) {
                    listingsCache.remove(finalListing);
                    // Space is checked again because the inventory can change while the removal
                    // runs; without room the item goes to the depot instead.
                    if (hasInventorySpace(seller, finalListing.getItemSold())) {
                        seller.getInventory().addItem(finalListing.getItemSold().clone());
                        seller.updateInventory();
                        seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("listing-cancelled-success"));
                    } else {
                        plugin.getDatabaseManager().addDepotItem(seller.getUniqueId(), finalListing.getItemSold().clone());
                        seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("cancel-depot-fallback"));
                    }
                } else {
                    seller.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("cancel-db-error"));
                }
                // Released after both the success and the failure branch.
                lockedListings.remove(listingId);
            });
        });
    }

    /* ==========================================================
       DEPO (DEPOT) YÖNETİMİ VE YARDIMCI METODLAR
       ========================================================== */
    public boolean hasInventorySpace(Player player, ItemStack item) {
        // Counts storage slots only. An empty slot adds the item's full max stack size and a
        // similar stack adds its free room; e.g. one empty slot plus a similar stack of 60 with
        // max 64 gives 64 + 4 = 68.
        ItemStack[] contents = player.getInventory().getStorageContents();
        int freeRoom = 0;
        int requiredAmount = item.getAmount();

        for (ItemStack slot : contents) {
            if (slot == null || slot.getType() == Material.AIR) {
                freeRoom += item.getMaxStackSize();
            } else {
                if (slot.isSimilar(item)) {
                    freeRoom += (slot.getMaxStackSize() - slot.getAmount());
                }
            }
        }
        return freeRoom >= requiredAmount;
    }

    public void giveItemOrToDepot(Player player, ItemStack item) {
        // The item is added whole or sent whole to the depot; it is never split between the two.
        if (hasInventorySpace(player, item)) {
            player.getInventory().addItem(item);
            player.updateInventory();
        } else {
            plugin.getDatabaseManager().addDepotItem(player.getUniqueId(), item);
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("depot-fallback"));
        }
    }

    public void giveItemOrToDepot(UUID uuid, ItemStack item) {
        Player player = Bukkit.getPlayer(uuid);
        // An offline or unknown player gets the item straight into the depot, with no message.
        if (player != null && player.isOnline()) {
            giveItemOrToDepot(player, item);
        } else {
            plugin.getDatabaseManager().addDepotItem(uuid, item);
        }
    }

    /**
     * Oyuncunun envanterinde gerekli eşyalar var mı diye kontrol eder.
     * Eğer doRemove true ise bu eşyaları oyuncunun envanterinden alır.
     */
    private boolean hasAndRemoveItems(Player player, List<ItemStack> requiredItems, boolean doRemove) {
        // Only the storage slots pay, so worn armor and the off-hand item are never taken.
        ItemStack[] contents = player.getInventory().getStorageContents();
        // Works on clones so a dry run with doRemove false leaves the real inventory untouched.
        ItemStack[] clone = new ItemStack[contents.length];
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) clone[i] = contents[i].clone();
        }

        // All requirements draw from the same cloned array, so two entries of one material consume
        // the same stacks rather than each counting the full supply.
        for (ItemStack req : requiredItems) {
            int remaining = req.getAmount();

            for (int i = 0; i < clone.length; i++) {
                ItemStack invItem = clone[i];
                if (invItem == null || invItem.getType().isAir()) continue;

                // Matches by material only, unlike the isSimilar check used when listing, so
                // renamed or enchanted items of that type count as payment.
                if (invItem.getType() == req.getType()) {
                    int invAmount = invItem.getAmount();

                    if (invAmount >= remaining) {
                        invItem.setAmount(invAmount - remaining);
                        remaining = 0;
                        break;
                    } else {
                        remaining -= invAmount;
                        clone[i] = null;
                    }
                }
            }

            // Returns at the first unmet requirement without writing anything back, even when
            // doRemove is true.
            if (remaining > 0) return false; // Yeterli eşya bulunamadı
        }

        if (doRemove) {
            for (int i = 0; i < clone.length; i++) {
                // Stacks drained to zero by the matching loop are nulled before the array is
                // written back.
                if (clone[i] != null && clone[i].getAmount() == 0) clone[i] = null;
            }
            player.getInventory().setStorageContents(clone);
            player.updateInventory();
        }

        return true;
    }

    private String formatMissingItems(Player player, List<ItemStack> requiredItems) {
        StringBuilder sb = new StringBuilder();
        Map<Material, Integer> requiredMap = new HashMap<>();

        for (ItemStack item : requiredItems) {
            // Sums amounts per material, e.g. requirements of 16 and 32 of the same type count as
            // 48.
            requiredMap.put(item.getType(), requiredMap.getOrDefault(item.getType(), 0) + item.getAmount());
        }

        // Only the value english, in any letter case, switches the separator; every other language
        // setting uses the Turkish unit word.
        String lang = plugin.getConfig().getString("language", "turkish").toLowerCase();
        String unit = lang.equals("english") ? " x " : " adet ";

        for (Map.Entry<Material, Integer> entry : requiredMap.entrySet()) {
            int has = 0;
            for (ItemStack item : player.getInventory().getStorageContents()) {
                if (item != null && item.getType() == entry.getKey()) has += item.getAmount();
            }
            // A material the player already covers adds nothing, so the result can be an empty
            // string.
            int missing = entry.getValue() - has;
            if (missing > 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(missing).append(unit).append(SellerListingsGUI.formatMaterialName(entry.getKey(), plugin));
            }
        }
        return sb.toString();
    }
}
