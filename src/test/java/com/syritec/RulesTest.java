/*
 * Covers the checks behind each feature. Every test starts with no listing cooldown and Ali
 * holding five diamonds in the slot that sell clicks. Refusals are matched with told, sessions are
 * checked through SessionManager, and stacks through count. Some tests call manager methods or
 * fire events directly, then fill the inventory before server.settle, so a change lands between a
 * click and its confirmation on the main thread.
 */
package com.syritec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syritec.gui.SellerListingsGUI;
import com.syritec.model.Listing;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the features rest on. */
class RulesTest extends ShopTestBase {

    @BeforeEach
    void noCooldown() {
        // With a zero cooldown, a test can list more than once in a row.
        plugin.getConfig().set("listing-cooldown-seconds", 0);
        run("join Ali", "give Ali DIAMOND 5");
    }

    private boolean inSession(String name) {
        return plugin.getSessionManager().hasSession(player(name).getUniqueId());
    }

    @Test
    void amountMustBeAPositiveNumberThePlayerHolds() {
        run("Ali: /pazar sat", "click Ali 0");
        // A word and zero both fail, but the session survives so the player can type again.
        assertTrue(run("Ali: beş").contains(told("Ali", "invalid-amount")));
        assertTrue(run("Ali: 0").contains(told("Ali", "invalid-amount")));
        assertTrue(inSession("Ali"));
        // Six is more than the five held, so the sale is refused, the session ends, and no diamond
        // is taken.
        assertTrue(run("Ali: 6").contains(told("Ali", "not-enough-items", "%amount%", "6")));
        assertFalse(inSession("Ali"));
        assertEquals(5, count("Ali", Material.DIAMOND));
    }

    @Test
    void priceMustBeMaterialsThatAreItemsWithPositiveAmounts() {
        run("Ali: /pazar sat", "click Ali 0", "Ali: 2");
        // Each one breaks a rule: no colon, an unknown material, a material that is not an item, a
        // zero, a non-number, or only separators.
        for (String wrong : List.of("EMERALD3", "FOO:1", "WATER:1", "EMERALD:0", "EMERALD:x", "ve and")) {
            assertTrue(run("Ali: " + wrong).contains(told("Ali", "invalid-payment-format")), wrong);
        }
        // "minecraft:apple:4" has three parts, so the whole price is refused even though the other
        // parts are valid.
        assertTrue(run("Ali: emerald:2 AND coal:1 Ve minecraft:apple:4").contains(told("Ali", "invalid-payment-format")));
        // A Turkish default locale must not turn the i of a typed or shown material into İ or ı.
        Locale locale = Locale.getDefault();
        // Under tr-TR, upper-casing "gold_ingot" without a fixed locale gives a dotted capital I,
        // and lower-casing DIAMOND gives a dotless i; both must still work.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            // Material names match in any case, and the "ve" and "and" separators ignore case too.
            assertTrue(run("Ali: emerald:2 AND coal:1 Ve apple:4 ve gold_ingot:1").contains(told("Ali", "listing-created")));
            // English is switched on so that formatMaterialName returns an English name.
            plugin.getConfig().set("language", "english");
            assertEquals("Diamond", SellerListingsGUI.formatMaterialName(Material.DIAMOND, plugin));
        } finally {
            // The default locale is restored in finally so that later tests keep their locale.
            Locale.setDefault(locale);
        }
        Listing listing = plugin.getSnapShopManager().getListings().get(0);
        assertEquals(List.of(Material.EMERALD, Material.COAL, Material.APPLE, Material.GOLD_INGOT),
                listing.getRequiredItems().stream().map(ItemStack::getType).toList());
        // Index 2 is apple, at the four typed for it.
        assertEquals(4, listing.getRequiredItems().get(2).getAmount());
    }

    @Test
    void cancelWordFollowsTheLanguageAndSessionInputStaysPrivate() {
        // In Turkish, "cancel" is not the cancel word, so it is read as an amount and refused;
        // "iptal" ends the session.
        List<String> out = run("Ali: /pazar sat", "click Ali 0", "Ali: cancel", "Ali: iptal");
        assertTrue(out.contains(told("Ali", "invalid-amount")));
        assertTrue(out.contains(told("Ali", "session-cancelled")));
        run("Ali: /snapshop dil english");
        // In English the roles swap: "iptal" fails as a price and "cancel" cancels.
        out.addAll(run("Ali: /shop sell", "click Ali 0", "Ali: 2", "Ali: iptal", "Ali: cancel"));
        assertTrue(out.contains(told("Ali", "invalid-payment-format")));
        assertTrue(out.contains(told("Ali", "session-cancelled")));
        // No "<Ali>" chat line appears while a session reads his input, so none of it reaches
        // public chat.
        assertFalse(out.stream().anyMatch(line -> line.startsWith("<Ali>")), out.toString());
        // With no session open, "cancel" is ordinary chat.
        assertTrue(run("Ali: cancel").contains("<Ali> cancel"));
    }

    @Test
    void listingCapCooldownAndHourlyCap() {
        plugin.getConfig().set("max-listings-per-player", 1);
        sell("Ali", 1, "EMERALD:1");
        List<String> out = run("Ali: /pazar sat", "click Ali 0");
        // With a cap of one, the second attempt is refused at the click and no session opens.
        assertTrue(out.contains(told("Ali", "max-listings-reached", "%max%", "1")));
        assertFalse(inSession("Ali"));

        plugin.getConfig().set("max-listings-per-player", 5);
        plugin.getConfig().set("listing-cooldown-seconds", 30);
        sell("Ali", 1, "EMERALD:1");
        out = run("Ali: /pazar sat", "click Ali 0");
        // The remaining time is 29 or 30 seconds, depending on how long the steps took.
        assertTrue(out.contains(told("Ali", "cooldown-active", "%time%", "29"))
                || out.contains(told("Ali", "cooldown-active", "%time%", "30")), out.toString());

        // Two listings were recorded in this hour; the cap is checked when the price is typed.
        plugin.getConfig().set("max-listings-per-hour", 2);
        // Resets Ali's cooldown so that only the hourly cap can refuse the next sale.
        plugin.getSessionManager().setCooldown(player("Ali").getUniqueId(), 0);
        out = sell("Ali", 1, "EMERALD:1");
        // The reset time is reported as 59 or 60.
        assertTrue(out.contains(told("Ali", "hourly-limit-reached", "%max%", "2", "%reset%", "59"))
                || out.contains(told("Ali", "hourly-limit-reached", "%max%", "2", "%reset%", "60")), out.toString());
        // Five minus the two listed leaves three; the refused third sale takes nothing.
        assertEquals(3, count("Ali", Material.DIAMOND));
        assertEquals(2, plugin.getSnapShopManager().getListings().size());
    }

    @Test
    void buyingNeedsAnotherSellerThePaymentAndRoom() {
        run("join Veli", "give Veli EMERALD 2");
        // The price adds up to four emeralds and two gold. Veli's two emeralds leave him short by
        // two of each.
        sell("Ali", 5, "EMERALD:3 ve GOLD_INGOT:2 ve EMERALD:1");
        int id = plugin.getSnapShopManager().getListings().get(0).getId();

        // Called directly, so the refusal appears only in the server output.
        plugin.getSnapShopManager().purchaseListing(player("Ali"), id);
        assertTrue(server.getOutput().contains(told("Ali", "cannot-buy-own")));

        List<String> out = run("Veli: /pazar", "click Veli 0", "click Veli 0", "click Veli 24");
        String missing = out.stream().filter(line -> line.startsWith(told("Veli", "missing-payment-items", "%items%", "")))
                .findFirst().orElseThrow();
        assertTrue(missing.contains("2 adet Zümrüt") && missing.contains("2 adet Altın Külçesi"), missing);
        // A short payment takes nothing from the buyer.
        assertEquals(2, count("Veli", Material.EMERALD));

        // Apple stacks plus one emerald and one gold stack fill all 36 slots: 2176 / 64 = 34, and
        // 34 + 2 = 36. Paying still leaves both payment stacks in place, with no slot free for the
        // diamonds.
        run("give Veli EMERALD 62", "give Veli GOLD_INGOT 64", "give Veli APPLE 2176");
        out = run("Veli: /pazar", "click Veli 0", "click Veli 0", "click Veli 24");
        assertTrue(out.contains(told("Veli", "no-inv-space")));
        // With no room, the payment is not taken and the listing stays.
        assertEquals(64, count("Veli", Material.EMERALD));
        assertEquals(1, plugin.getSnapShopManager().getListings().size());
    }

    @Test
    void cancelledItemGoesToTheDepotWhenTheInventoryFilledMeanwhile() {
        sell("Ali", 5, "EMERALD:1");
        int id = plugin.getSnapShopManager().getListings().get(0).getId();
        // The cancel only starts the removal; returning the item waits for the confirmation that
        // settle runs.
        plugin.getSnapShopManager().cancelListing(player("Ali"), id);
        // The removal is confirmed on the main thread at the next settle; the inventory fills first.
        player("Ali").getInventory().addItem(new ItemStack(Material.APPLE, 36 * 64));
        server.settle();
        assertTrue(server.getOutput().contains(told("Ali", "cancel-depot-fallback")));
        ItemStack back = plugin.getDatabaseManager().loadDepotItems(player("Ali").getUniqueId()).join().get(0).getItem();
        assertEquals(Material.DIAMOND, back.getType());
        // With no room, the full stack of five diamonds goes to the depot.
        assertEquals(5, back.getAmount());
    }

    @Test
    void depotKeepsTheItemWhenThereIsNoRoom() {
        UUID ali = player("Ali").getUniqueId();
        plugin.getDatabaseManager().addDepotItem(ali, new ItemStack(Material.EMERALD, 3)).join();
        // Thirty-five apple stacks plus the diamonds fill the inventory: 2240 / 64 = 35.
        run("give Ali APPLE 2240");
        List<String> out = run("Ali: /pazar depo", "click Ali 0");
        assertTrue(out.contains(told("Ali", "depot-full")));
        assertEquals(1, plugin.getDatabaseManager().loadDepotItems(ali).join().size());

        // The inventory fills after the click, before the removal is confirmed: the item goes back.
        player("Ali").getInventory().setContents(new ItemStack[0]);
        run("Ali: /pazar depo");
        // Firing the click directly runs the handler now, so the inventory can fill before the
        // confirmation runs in settle.
        server.callEvent(new InventoryClickEvent(player("Ali").getOpenScreen(), player("Ali"), player("Ali").getOpenScreen(), 0));
        player("Ali").getInventory().addItem(new ItemStack(Material.APPLE, 36 * 64));
        server.settle();
        assertEquals(3, plugin.getDatabaseManager().loadDepotItems(ali).join().get(0).getItem().getAmount());
    }

    @Test
    void fastClicksOwnInventoryClicksAndDragsDoNothing() {
        // A 60-second debounce makes the second click within that window do nothing, so the screen
        // stays open.
        plugin.getConfig().set("click-debounce-ms", 60_000);
        assertTrue(run("Ali: /pazar", "click Ali 49").contains("[Ali] closes the inventory"));
        assertFalse(run("Ali: /pazar", "click Ali 49").contains("[Ali] closes the inventory"));

        plugin.getConfig().set("click-debounce-ms", 0);
        run("Ali: /pazar sat");
        // The sell screen has 45 slots (0-44), so slot 45 is in the player's own inventory;
        // clicking it does nothing and opens no session.
        assertTrue(run("click Ali 45").isEmpty());
        assertFalse(inSession("Ali"));
        // Dragging across a shop screen is always cancelled.
        assertTrue(server.callEvent(new InventoryDragEvent(player("Ali").getOpenScreen())).isCancelled());
    }

    @Test
    void eachLanguageRefusesTheOthersNames() {
        // In Turkish mode, /shop and the English subcommands under /pazar are refused.
        assertTrue(run("Ali: /shop").contains(told("Ali", "english-disabled")));
        assertTrue(run("Ali: /pazar sell").contains(told("Ali", "english-sub-disabled")));
        assertTrue(run("Ali: /pazar claim").contains(told("Ali", "english-sub-disabled")));
        // told adds a four-character "[x] " prefix; substring(4) strips it to match the console
        // line.
        assertTrue(run("console: /shop language english").contains("[console] " + told("x", "english-disabled").substring(4)));
        // "sat" needs a player and is refused from the console.
        assertTrue(run("console: /snapshop sat").contains("[console] " + told("x", "only-players").substring(4)));
        run("console: /snapshop language english");
        // In English mode, the Turkish names are refused in the same way.
        assertTrue(run("Ali: /pazar").contains(told("Ali", "turkish-disabled")));
        assertTrue(run("Ali: /shop depo").contains(told("Ali", "turkish-sub-disabled")));
        assertTrue(run("console: /pazar language turkish").contains("[console] " + told("x", "turkish-disabled").substring(4)));
        // The refused Turkish command left the language set to english.
        assertEquals("english", plugin.getConfig().getString("language"));
    }
}
