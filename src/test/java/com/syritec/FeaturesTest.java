/*
 * Plays each feature through the ShopTestBase helpers: players join, type commands and click slots
 * as console lines, and the tests then check the printed lines, inventory counts and database
 * rows. Data seeded straight through DatabaseManager is joined on its future, so the rows exist
 * before the next line runs. Listings added that way reach the screens only after loadListings
 * refreshes the manager's copy.
 */
package com.syritec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syritec.model.DepotItem;
import com.syritec.model.Listing;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each feature, played as players would. */
class FeaturesTest extends ShopTestBase {

    @Test
    void startWritesConfigAndOpensTheDatabase() throws Exception {
        File dataFolder = new File(folder, "plugins/SnapShop");
        assertTrue(new File(dataFolder, "config.yml").isFile());
        List<String> tables = new ArrayList<>();
        // The sqlite_master table lists every table in the SQLite file, so this confirms the
        // schema was created when the plugin started.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dataFolder, "snapshop.db"));
             ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (rs.next()) tables.add(rs.getString(1));
        }
        // containsAll tolerates extra tables, and the message shows which tables were found when
        // it fails.
        assertTrue(tables.containsAll(List.of("listings", "depot")), tables.toString());
        run("join Ali");
        // Screens print as "[name] opens" followed by the quoted title.
        assertTrue(run("Ali: /pazar").contains("[Ali] opens \"Pazar\""));
    }

    @Test
    void sellingTakesTheItemsAndStoresTheListing() {
        run("join Ali", "give Ali DIAMOND 20");
        // Ali's twenty diamonds sit in slot 0, which sell clicks. Price parts are separated by "
        // ve ".
        List<String> out = sell("Ali", 10, "EMERALD:3 ve GOLD_INGOT:2");
        assertTrue(out.contains(told("Ali", "listing-created")), out.toString());
        // Twenty given minus ten listed leaves ten.
        assertEquals(10, count("Ali", Material.DIAMOND));
        Listing listing = plugin.getSnapShopManager().getListings().get(0);
        assertEquals(10, listing.getItemSold().getAmount());
        assertEquals(List.of(Material.EMERALD, Material.GOLD_INGOT), listing.getRequiredItems().stream().map(ItemStack::getType).toList());
    }

    @Test
    void browsingPagesThroughSellersAndOpensTheirListings() {
        // Forty-six sellers with one listing each: the main menu fills slots 0-44 on page one, so
        // one seller spills onto page two.
        for (int i = 0; i < 46; i++) {
            plugin.getDatabaseManager().addListing(UUID.randomUUID(), "Seller" + i, new ItemStack(Material.APPLE, i + 1),
                    List.of(new ItemStack(Material.COAL))).join();
        }
        // The listings were written straight to the database, so the manager must reload them
        // before the menu can show them.
        plugin.getSnapShopManager().loadListings();
        run("join Veli");
        List<String> first = run("Veli: /pazar");
        assertTrue(first.stream().anyMatch(line -> line.startsWith("  44: PLAYER_HEAD")));
        assertTrue(first.contains("  53: ARROW x1 \"Sonraki Sayfa\""));
        List<String> second = run("click Veli 53");
        // Page two holds 46 - 45 = 1 head, and shows a previous-page arrow at 45.
        assertEquals(1, second.stream().filter(line -> line.contains("PLAYER_HEAD")).count());
        assertTrue(second.contains("  45: ARROW x1 \"Önceki Sayfa\""));
        assertTrue(run("click Veli 45").contains("  53: ARROW x1 \"Sonraki Sayfa\""));
        // Clicking a seller's head opens that seller's listings; each item carries the buy lore.
        List<String> listings = run("click Veli 0");
        assertTrue(listings.stream().anyMatch(line -> line.startsWith("  0: APPLE") && line.contains("Satın almak için tıklayın.")),
                listings.toString());
        // On the listings screen, slot 45 goes back to the main menu and 49 closes.
        assertTrue(run("click Veli 45").contains("[Veli] opens \"Pazar\""));
        assertTrue(run("click Veli 49").contains("[Veli] closes the inventory"));
    }

    @Test
    void buyingPaysTheSellerThroughTheDepot() throws Exception {
        run("join Ali", "join Veli", "give Ali DIAMOND 10", "give Veli EMERALD 5");
        sell("Ali", 10, "EMERALD:3");
        // A removal that the database refuses undoes the trade: the payment comes back, the listing stays.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "plugins/SnapShop/snapshop.db"))) {
            // The trigger aborts any DELETE on listings, so the purchase fails at the step that
            // removes the listing.
            db.createStatement().execute("CREATE TRIGGER keep BEFORE DELETE ON listings BEGIN SELECT RAISE(ABORT, 'kept'); END");
            // Main menu, then the seller's head, then the listing, then slot 24 on the confirm
            // screen, which buys.
            List<String> refused = run("Veli: /pazar", "click Veli 0", "click Veli 0", "click Veli 24");
            assertTrue(refused.contains(told("Veli", "db-error")), refused.toString());
            assertEquals(0, count("Veli", Material.DIAMOND));
            // The failed trade returns the payment: Veli keeps all five emeralds and receives no
            // diamonds.
            assertEquals(5, count("Veli", Material.EMERALD));
            db.createStatement().execute("DROP TRIGGER keep");
        }
        List<String> out = run("Veli: /pazar", "click Veli 0", "click Veli 0", "click Veli 24");
        assertTrue(out.contains(told("Veli", "trade-success-buyer")));
        assertTrue(out.contains(told("Ali", "trade-success-seller")));
        assertEquals(10, count("Veli", Material.DIAMOND));
        // Five emeralds minus the price of three leaves two.
        assertEquals(2, count("Veli", Material.EMERALD));
        assertTrue(plugin.getSnapShopManager().getListings().isEmpty());
        // The payment goes to Ali's depot as one entry of three emeralds, not into his inventory.
        List<DepotItem> depot = plugin.getDatabaseManager().loadDepotItems(player("Ali").getUniqueId()).join();
        assertEquals(Material.EMERALD, depot.get(0).getItem().getType());
        assertEquals(3, depot.get(0).getItem().getAmount());
    }

    @Test
    void theRedSideGoesBackToTheListings() {
        run("join Ali", "join Veli", "give Ali DIAMOND 10");
        sell("Ali", 10, "EMERALD:3");
        run("Veli: /pazar", "click Veli 0", "click Veli 0");
        // On the confirm screen, slot 0 cancels and reopens the seller's listings, and the listing
        // stays.
        List<String> out = run("click Veli 0");
        assertTrue(out.contains(told("Veli", "trade-cancelled")));
        assertTrue(out.contains("[Veli] opens \"Ali - İlanlar\""));
        assertEquals(1, plugin.getSnapShopManager().getListings().size());
    }

    @Test
    void clickingOwnListingGivesTheItemBack() {
        run("join Ali", "give Ali DIAMOND 10");
        sell("Ali", 10, "EMERALD:3");
        // Clicking your own listing cancels it: the ten diamonds come back and the listing is
        // removed.
        List<String> out = run("Ali: /pazar", "click Ali 0", "click Ali 0");
        assertTrue(out.contains(told("Ali", "listing-cancelled-success")));
        assertEquals(10, count("Ali", Material.DIAMOND));
        assertTrue(plugin.getSnapShopManager().getListings().isEmpty());
    }

    @Test
    void depotPagesAndHandsItemsOver() {
        run("join Ali");
        UUID ali = player("Ali").getUniqueId();
        // Forty-six depot items, with gold only at index 45. At 45 per page, gold is slot 0 of
        // page two (1 * 45 + 0).
        for (int i = 0; i < 46; i++) {
            plugin.getDatabaseManager().addDepotItem(ali, new ItemStack(i == 45 ? Material.GOLD_INGOT : Material.COAL)).join();
        }
        assertTrue(run("Ali: /pazar depo").contains("  53: ARROW x1 \"Sonraki Sayfa\""));
        List<String> out = run("click Ali 53", "click Ali 0");
        // The placeholder is filled with the item's shown name in the current language.
        assertTrue(out.contains(told("Ali", "depot-claimed", "%item%", "Altın Külçesi")), out.toString());
        assertEquals(1, count("Ali", Material.GOLD_INGOT));
        // Forty-six minus the one claimed leaves forty-five rows.
        assertEquals(45, plugin.getDatabaseManager().loadDepotItems(ali).join().size());
    }

    @Test
    void joiningWithDepotItemsTellsThePlayer() {
        // The first join has an empty depot, so no notice is sent.
        assertFalse(run("join Ali").contains(told("Ali", "depot-has-items")));
        UUID ali = player("Ali").getUniqueId();
        run("quit Ali");
        // An item added while Ali is offline triggers the notice on his next join.
        plugin.getDatabaseManager().addDepotItem(ali, new ItemStack(Material.EMERALD, 3)).join();
        assertTrue(run("join Ali").contains(told("Ali", "depot-has-items")));
    }

    @Test
    void languageSwitchesFromPlayerAndConsole() throws Exception {
        run("join Ali");
        List<String> out = run("Ali: /snapshop dil english");
        assertEquals("english", plugin.getConfig().getString("language"));
        assertTrue(out.contains(told("Ali", "language-changed")));
        assertTrue(out.contains("[Ali] [SnapShop] Language set to English."));
        // The change is written to config.yml on disk, not only kept in memory.
        assertTrue(Files.readString(new File(folder, "plugins/SnapShop/config.yml").toPath()).contains("language: english"));
        // Screen titles and the /shop name follow the chosen language.
        assertTrue(run("Ali: /shop sell").contains("[Ali] opens \"Pick the item to sell\""));
        // The console can switch too; the reply already uses the new language.
        assertTrue(run("console: /snapshop language turkish").contains("[console] [SnapShop] Dil Türkçe olarak ayarlandı."));
        // An unknown language name gets the usage line, and the setting stays turkish.
        assertTrue(run("Ali: /snapshop dil fransizca").contains("[Ali] [SnapShop] Kullanım: /snapshop dil <turkish/english>"));
        assertEquals("turkish", plugin.getConfig().getString("language"));
    }

    @Test
    void tabCompletesSubcommandsAndLanguages() {
        run("join Ali");
        // In Turkish, the subcommands offered are the Turkish ones plus "language"; after "dil",
        // the two language names.
        assertTrue(run("tab Ali /pazar").contains("[Ali] tab: sat, depo, dil, language"));
        assertTrue(run("tab Ali /pazar dil").contains("[Ali] tab: english, turkish"));
        run("Ali: /snapshop language english");
        assertTrue(run("tab Ali /shop").contains("[Ali] tab: sell, depot, claim, language"));
        // Once English is active, /pazar completes nothing, so the line ends after "tab: ".
        assertTrue(run("tab Ali /pazar").contains("[Ali] tab: "));
    }

    @Test
    void listingsAndDepotSurviveARestart() throws Exception {
        run("join Ali", "give Ali DIAMOND 10");
        ItemStack named = new ItemStack(Material.GOLD_INGOT);
        var meta = named.getItemMeta();
        // The lore checks that item meta survives serialization; isSimilar compares type and meta
        // and ignores amount.
        meta.setLore(List.of("hatıra"));
        named.setItemMeta(meta);
        plugin.getDatabaseManager().addDepotItem(player("Ali").getUniqueId(), named).join();
        sell("Ali", 4, "EMERALD:3 ve COAL:1");
        server.stop();
        start();
        Listing listing = plugin.getSnapShopManager().getListings().get(0);
        assertEquals(4, listing.getItemSold().getAmount());
        assertEquals(2, listing.getRequiredItems().size());
        run("join Ali");
        List<DepotItem> depot = plugin.getDatabaseManager().loadDepotItems(player("Ali").getUniqueId()).join();
        assertTrue(depot.get(0).getItem().isSimilar(named));
    }
}
