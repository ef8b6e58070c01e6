/*
 * Routes clicks in the plugin's own menus, recognised by a SnapShopGuiHolder inventory holder, to
 * a handler chosen by the holder's GUI type. Every click and drag inside such a menu is cancelled
 * so no item moves by itself. The handlers read the holder's page and context to reopen menus,
 * cancel or buy listings, claim depot items or start a listing session. A per-player timestamp map
 * throttles clicks. Starting a session here hands the rest of the listing flow to chat input.
 */
package com.syritec.listener;

import com.syritec.SnapShop;
import com.syritec.gui.ConfirmTradeGUI;
import com.syritec.gui.DepotGUI;
import com.syritec.gui.MainMenuGUI;
import com.syritec.gui.SellerListingsGUI;
import com.syritec.gui.SnapShopGuiHolder;
import com.syritec.manager.ListingSession;
import com.syritec.model.DepotItem;
import com.syritec.model.Listing;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class InventoryListener implements Listener {

    private final SnapShop plugin;
    /**
     * Millisecond time of each player's last accepted click, read and written only by
     * onInventoryClick for debouncing.
     */
    private final Map<UUID, Long> lastClick = new ConcurrentHashMap<>();

    public InventoryListener(SnapShop plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof SnapShopGuiHolder)) {
            return;
        }

        // The click is cancelled before the clicked-inventory check, so clicks in the player's own
        // inventory below the menu are blocked as well, not just ignored.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        SnapShopGuiHolder holder = (SnapShopGuiHolder) event.getInventory().getHolder();

        if (event.getClickedInventory() != event.getInventory()) {
            return;
        }

        // Ignore clicks that come faster than the configured debounce interval
        long now = System.currentTimeMillis();
        // With the default of 1000 ms, a click 400 ms after the last accepted one is dropped and
        // does not reset the timer, while a click 1000 ms or later is accepted. Clicks outside the
        // menu never reach this point and are not counted, but a click on an empty menu slot is
        // counted.
        long debounce = plugin.getConfig().getLong("click-debounce-ms", 1000L);
        if (now - lastClick.getOrDefault(player.getUniqueId(), 0L) < debounce)
            return;
        lastClick.put(player.getUniqueId(), now);

        int slot = event.getSlot();
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR)
            return;

        switch (holder.getGuiType()) {
            case MAIN_MENU:
                handleMainMenuClick(player, holder, slot, clickedItem);
                break;
            case SELLER_LISTINGS:
                handleSellerListingsClick(player, holder, slot);
                break;
            case CONFIRM_TRADE:
                handleConfirmTradeClick(player, holder, slot);
                break;
            case DEPOT:
                handleDepotClick(player, holder, slot);
                break;
            case SELL_SELECT:
                handleSellSelectClick(player, slot);
                break;
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof SnapShopGuiHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * The bottom row holds the controls: 49 closes, and 45 and 53 page back and forward only when
     * an arrow is there. The 45 slots above hold seller heads, and a head's owning player picks
     * whose listings open at page 0.
     */
    private void handleMainMenuClick(Player player, SnapShopGuiHolder holder, int slot, ItemStack clickedItem) {
        if (slot == 49) {
            player.closeInventory();
            return;
        }

        int page = holder.getPage();
        if (slot == 45 && clickedItem.getType() == Material.ARROW) {
            MainMenuGUI.open(player, plugin, page - 1);
            return;
        }

        if (slot == 53 && clickedItem.getType() == Material.ARROW) {
            MainMenuGUI.open(player, plugin, page + 1);
            return;
        }

        if (slot < 45 && clickedItem.getType() == Material.PLAYER_HEAD) {
            SkullMeta skullMeta = (SkullMeta) clickedItem.getItemMeta();
            if (skullMeta != null && skullMeta.getOwningPlayer() != null) {
                UUID sellerUuid = skullMeta.getOwningPlayer().getUniqueId();
                SellerListingsGUI.open(player, plugin, sellerUuid, 0);
            }
        }
    }

    /**
     * The context holds the seller's UUID. Slot 45 returns to the main menu, 46 and 52 page only
     * when the menu shows an arrow there, and 49 closes.
     */
    private void handleSellerListingsClick(Player player, SnapShopGuiHolder holder, int slot) {
        UUID sellerUuid = (UUID) holder.getContext();
        int page = holder.getPage();

        if (slot == 45) {
            MainMenuGUI.open(player, plugin, 0);
            return;
        }

        if (slot == 46 && eventItemMatches(holder.getInventory(), 46, Material.ARROW)) {
            SellerListingsGUI.open(player, plugin, sellerUuid, page - 1);
            return;
        }

        if (slot == 52 && eventItemMatches(holder.getInventory(), 52, Material.ARROW)) {
            SellerListingsGUI.open(player, plugin, sellerUuid, page + 1);
            return;
        }

        if (slot == 49) {
            player.closeInventory();
            return;
        }

        if (slot < 45) {
            List<Listing> listings = plugin.getSnapShopManager().getPlayerListings(sellerUuid);
            // Listings are fetched again at click time, so the index matches the item shown only
            // if their order and contents are unchanged since the page was drawn. Page 1 slot 3
            // maps to index 48, and an index past the end does nothing.
            int index = page * 45 + slot;

            if (index < listings.size()) {
                Listing listing = listings.get(index);

                // Clicking one's own listing cancels it at once with no confirmation; anyone
                // else's listing opens the confirm screen.
                if (listing.getSellerUuid().equals(player.getUniqueId())) {
                    player.closeInventory();
                    plugin.getSnapShopManager().cancelListing(player, listing.getId());
                } else {
                    ConfirmTradeGUI.open(player, plugin, listing);
                }
            }
        }
    }

    private void handleConfirmTradeClick(Player player, SnapShopGuiHolder holder, int slot) {
        // The context holds the listing being confirmed. Slots count in rows of nine, so the two
        // blocks are columns 0-2 and 6-8 of the top three rows, and clicks in the middle columns
        // do nothing.
        Listing listing = (Listing) holder.getContext();

        // Left 3x3 block cancels, right 3x3 block confirms
        int[] cancelSlots = { 0, 1, 2, 9, 10, 11, 18, 19, 20 };
        for (int cancelSlot : cancelSlots) {
            if (slot == cancelSlot) {
                player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("trade-cancelled"));
                SellerListingsGUI.open(player, plugin, listing.getSellerUuid(), 0);
                return;
            }
        }

        int[] confirmSlots = { 6, 7, 8, 15, 16, 17, 24, 25, 26 };
        for (int confirmSlot : confirmSlots) {
            if (slot == confirmSlot) {
                player.closeInventory();
                // The menu closes before the purchase runs, and the purchase is addressed by
                // listing id rather than by the captured object.
                plugin.getSnapShopManager().purchaseListing(player, listing.getId());
                return;
            }
        }
    }

    private void handleDepotClick(Player player, SnapShopGuiHolder holder, int slot) {
        if (slot == 49) {
            player.closeInventory();
            return;
        }

        int page = holder.getPage();
        if (slot == 45 && eventItemMatches(holder.getInventory(), 45, Material.ARROW)) {
            DepotGUI.open(player, plugin, page - 1);
            return;
        }

        if (slot == 53 && eventItemMatches(holder.getInventory(), 53, Material.ARROW)) {
            DepotGUI.open(player, plugin, page + 1);
            return;
        }

        if (slot < 45) {
            @SuppressWarnings("unchecked")
            List<DepotItem> items = (List<DepotItem>) holder.getContext();
            int index = page * 45 + slot;

            if (index < items.size()) {
                DepotItem depotItem = items.get(index);

                // Checked before removal, so nothing leaves the depot when the item cannot fit at
                // that moment.
                if (!plugin.getSnapShopManager().hasInventorySpace(player, depotItem.getItem())) {
                    player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("depot-full"));
                    return;
                }

                // The item is given only when the removal reports success, and the inventory work
                // is scheduled onto the main server thread whichever thread completes the future.
                // A false result leaves the menu and the inventory unchanged, with no message.
                plugin.getDatabaseManager().removeDepotItem(depotItem.getId()).thenAccept(success -> {
                    if (success) {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // What no longer fits, because the inventory filled meanwhile, goes back
                            // to the depot.
                            player.getInventory().addItem(depotItem.getItem()).values()
                                    .forEach(left -> plugin.getDatabaseManager().addDepotItem(player.getUniqueId(), left));
                            player.updateInventory();
                            player.sendMessage(plugin.getMsg("prefix")
                                    + plugin.getMsg("depot-claimed").replace("%item%",
                                            SellerListingsGUI.formatMaterialName(depotItem.getItem().getType(),
                                                    plugin)));
                            DepotGUI.open(player, plugin, page);
                        });
                    }
                });
            }
        }
    }

    /**
     * Menu slots 0-35 are read straight from the player's own inventory at the same index, and
     * slot 40 closes; any other slot does nothing.
     */
    private void handleSellSelectClick(Player player, int slot) {
        if (slot == 40) {
            player.closeInventory();
            return;
        }

        if (slot < 36) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item == null || item.getType() == Material.AIR)
                return;

            // Checks run in order: the active listing count against max-listings-per-player
            // (default 5), then the remaining cooldown. Either failure closes the menu without
            // starting a session.
            int maxListings = plugin.getConfig().getInt("max-listings-per-player", 5);
            List<Listing> activeListings = plugin.getSnapShopManager().getPlayerListings(player.getUniqueId());
            if (activeListings.size() >= maxListings) {
                player.sendMessage(plugin.getMsg("prefix")
                        + plugin.getMsg("max-listings-reached").replace("%max%", String.valueOf(maxListings)));
                player.closeInventory();
                return;
            }

            long cooldownRemaining = plugin.getSessionManager().getCooldownRemaining(player.getUniqueId());
            if (cooldownRemaining > 0) {
                player.sendMessage(plugin.getMsg("prefix")
                        + plugin.getMsg("cooldown-active").replace("%time%", String.valueOf(cooldownRemaining)));
                player.closeInventory();
                return;
            }

            // The session holds the clicked stack itself as its target; the amount and the price
            // arrive later as chat messages, the first of which is prompted here.
            ListingSession session = new ListingSession(player.getUniqueId(), item);
            plugin.getSessionManager().startSession(player.getUniqueId(), session);

            player.closeInventory();
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("session-started"));
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("prompt-amount"));
        }
    }

    /**
     * Reads the menu's own slot rather than the clicked item, so a page button works only when the
     * menu placed that material there.
     */
    private boolean eventItemMatches(Inventory inv, int slot, Material material) {
        ItemStack item = inv.getItem(slot);
        return item != null && item.getType() == material;
    }
}
