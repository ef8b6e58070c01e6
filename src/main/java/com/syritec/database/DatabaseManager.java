/*
 * Stores marketplace listings and per-player depot items in the SQLite file snapshop.db inside the
 * plugin's data folder. connect must run before any other method: it loads the driver, opens the
 * single shared connection and creates both tables. Each data method runs on the common fork-join
 * pool through supplyAsync, and holds this object's monitor while it uses the connection, so
 * queries are serialized with each other and with connect and close. Items are stored as strings
 * from ItemSerializer and rebuilt on load. Errors each method catches are logged and replaced by a
 * default result: an empty list, -1 or false.
 */
package com.syritec.database;

import com.syritec.SnapShop;
import com.syritec.model.DepotItem;
import com.syritec.model.Listing;
import com.syritec.util.ItemSerializer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.inventory.ItemStack;

public class DatabaseManager {

    private final SnapShop plugin;
    /**
     * The one connection is shared by every async task; it stays null until connect succeeds and
     * is only used under this object's monitor.
     */
    private Connection connection;
    private final File dbFile;

    public DatabaseManager(SnapShop plugin) {
        this.plugin = plugin;
        // The path is fixed here, but the folder may not exist yet; connect creates it.
        this.dbFile = new File(plugin.getDataFolder(), "snapshop.db");
    }

    /**
     * SQLite veritabanına bağlanır ve tabloları oluşturur.
     */
    public synchronized void connect() {
        // The SQLite driver opens or creates the file itself but does not create missing parent
        // directories.
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }

        try {
            // Loading the driver class registers it with DriverManager, so the jdbc:sqlite: URL on
            // the next line can be resolved.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            // Tables are created on the same connection straight away; IF NOT EXISTS keeps
            // existing rows on later starts.
            createTables();
        } catch (Exception e) {
            // The broad catch lets plugin startup continue even if the connection could not be
            // opened.
            plugin.getLogger().log(Level.SEVERE, "SQLite veritabanı bağlantı hatası!", e);
        }
    }

    /**
     * Bağlantıyı güvenli bir şekilde kapatır.
     */
    public synchronized void close() {
        try {
            // A null connection (connect never succeeded) and an already closed one are both
            // skipped, so calling close twice is harmless.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "SQLite bağlantısı kapatılırken hata oluştu!", e);
        }
    }

    private void createTables() throws SQLException {
        // In listings, the whole required-items list shares one text column. created_at holds
        // epoch milliseconds and is the sort key for both tables.
        try (Statement stmt = connection.createStatement()) {
            // Listings Table
            stmt.execute("CREATE TABLE IF NOT EXISTS listings (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "seller_uuid TEXT NOT NULL," +
                    "seller_name TEXT NOT NULL," +
                    "item_b64 TEXT NOT NULL," +
                    "required_items_b64 TEXT NOT NULL," +
                    "created_at INTEGER NOT NULL" +
                    ");");

            // Depot Table
            stmt.execute("CREATE TABLE IF NOT EXISTS depot (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "owner_uuid TEXT NOT NULL," +
                    "item_b64 TEXT NOT NULL," +
                    "created_at INTEGER NOT NULL" +
                    ");");
        }
    }

    // =========================================================================
    // Listing Operations
    // =========================================================================

    /**
     * Asenkron olarak tüm aktif ilanları yükler.
     * @return İlan listesi
     */
    public CompletableFuture<List<Listing>> loadListings() {
        // Without an executor argument, supplyAsync runs the query on a common-pool thread rather
        // than the caller's thread, and the result arrives through the future.
        return CompletableFuture.supplyAsync(() -> {
            List<Listing> listings = new ArrayList<>();
            // Listings come back newest first.
            String query = "SELECT * FROM listings ORDER BY created_at DESC;";

            // Inside the lambda, this is the DatabaseManager, so the lock is the same monitor as
            // the synchronized connect and close.
            synchronized (this) {
                try (Statement stmt = connection.createStatement();
                     ResultSet rs = stmt.executeQuery(query)) {

                    while (rs.next()) {
                        int id = rs.getInt("id");
                        // A malformed UUID or item string throws, and the catch ends the loop, so
                        // rows read before the bad one are still returned as a partial list.
                        UUID sellerUuid = UUID.fromString(rs.getString("seller_uuid"));
                        String sellerName = rs.getString("seller_name");
                        ItemStack itemSold = ItemSerializer.deserializeItem(rs.getString("item_b64"));
                        List<ItemStack> requiredItems = ItemSerializer.deserializeItemList(rs.getString("required_items_b64"));
                        long createdAt = rs.getLong("created_at");

                        // The database id is kept on the Listing so removeListing can later target
                        // this exact row.
                        listings.add(new Listing(id, sellerUuid, sellerName, itemSold, requiredItems, createdAt));
                    }
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "İlanlar yüklenirken hata oluştu!", e);
                }
            }
            return listings;
        });
    }

    /**
     * Yeni bir ilanı asenkron olarak ekler.
     * @return Oluşturulan ilanın veritabanındaki ID'si
     */
    public CompletableFuture<Integer> addListing(UUID sellerUuid, String sellerName, ItemStack itemSold, List<ItemStack> requiredItems) {
        return CompletableFuture.supplyAsync(() -> {
            String sql = "INSERT INTO listings (seller_uuid, seller_name, item_b64, required_items_b64, created_at) VALUES (?, ?, ?, ?, ?);";
            // Serialization happens before taking the lock, so only the database work is
            // serialized.
            String itemB64 = ItemSerializer.serializeItem(itemSold);
            String requiredB64 = ItemSerializer.serializeItemList(requiredItems);
            long now = System.currentTimeMillis();

            synchronized (this) {
                // RETURN_GENERATED_KEYS makes the driver return the AUTOINCREMENT id of the
                // inserted row.
                try (PreparedStatement pstmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                    pstmt.setString(1, sellerUuid.toString());
                    pstmt.setString(2, sellerName);
                    pstmt.setString(3, itemB64);
                    pstmt.setString(4, requiredB64);
                    pstmt.setLong(5, now);
                    pstmt.executeUpdate();

                    try (ResultSet rs = pstmt.getGeneratedKeys()) {
                        if (rs.next()) {
                            // Returning here still closes the result set and the statement through
                            // try-with-resources.
                            return rs.getInt(1);
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "İlan kaydedilirken hata oluştu!", e);
                }
            }
            // -1 means the insert failed or returned no key. AUTOINCREMENT ids start at 1, so -1
            // never collides with a real id.
            return -1;
        });
    }

    /**
     * İlanı asenkron olarak veritabanından siler.
     * @param listingId Silinecek ilanın ID'si
     * @return İşlem başarılı mı?
     */
    public CompletableFuture<Boolean> removeListing(int listingId) {
        return CompletableFuture.supplyAsync(() -> {
            String sql = "DELETE FROM listings WHERE id = ?;";
            synchronized (this) {
                try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
                    pstmt.setInt(1, listingId);
                    // The count is 0 when no row has that id. Because the lock serializes deletes,
                    // if two callers remove the same listing only the first gets true.
                    int affected = pstmt.executeUpdate();
                    return affected > 0;
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.SEVERE, "İlan silinirken hata oluştu!", e);
                }
            }
            return false;
        });
    }

    // =========================================================================
    // Depot Operations
    // =========================================================================

    public CompletableFuture<List<DepotItem>> loadDepotItems(UUID ownerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            List<DepotItem> items = new ArrayList<>();
            // Depot items come back oldest first, the reverse of the listings order.
            String query = "SELECT * FROM depot WHERE owner_uuid = ? ORDER BY created_at ASC;";

            synchronized (this) {
                try (PreparedStatement pstmt = connection.prepareStatement(query)) {
                    pstmt.setString(1, ownerUuid.toString());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            int id = rs.getInt("id");
                            ItemStack item = ItemSerializer.deserializeItem(rs.getString("item_b64"));
                            long createdAt = rs.getLong("created_at");

                            // The owner is taken from the parameter rather than from the row, and
                            // it matches because of the WHERE clause.
                            items.add(new DepotItem(id, ownerUuid, item, createdAt));
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Depo eşyaları yüklenirken hata oluştu!", e);
                }
            }
            return items;
        });
    }

    public CompletableFuture<Integer> addDepotItem(UUID ownerUuid, ItemStack item) {
        return CompletableFuture.supplyAsync(() -> {
            String sql = "INSERT INTO depot (owner_uuid, item_b64, created_at) VALUES (?, ?, ?);";
            // The item is serialized before the lock, as in addListing.
            String itemB64 = ItemSerializer.serializeItem(item);
            long now = System.currentTimeMillis();

            synchronized (this) {
                try (PreparedStatement pstmt = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                    pstmt.setString(1, ownerUuid.toString());
                    pstmt.setString(2, itemB64);
                    pstmt.setLong(3, now);
                    pstmt.executeUpdate();

                    try (ResultSet rs = pstmt.getGeneratedKeys()) {
                        if (rs.next()) {
                            return rs.getInt(1);
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "Depoya eşya eklenirken hata oluştu!", e);
                }
            }
            // -1 signals a failed insert, as in addListing.
            return -1;
        });
    }

    public CompletableFuture<Boolean> removeDepotItem(int depotId) {
        return CompletableFuture.supplyAsync(() -> {
            String sql = "DELETE FROM depot WHERE id = ?;";
            synchronized (this) {
                try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
                    pstmt.setInt(1, depotId);
                    int affected = pstmt.executeUpdate();
                    // As with listings, only the call that actually deleted the row gets true.
                    return affected > 0;
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.SEVERE, "Depodan eşya silinirken hata oluştu!", e);
                }
            }
            return false;
        });
    }

    public CompletableFuture<Boolean> checkHasDepotItems(UUID ownerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            // COUNT(*) always yields exactly one row, so the result depends only on whether that
            // count is above zero.
            String sql = "SELECT COUNT(*) FROM depot WHERE owner_uuid = ?;";
            synchronized (this) {
                try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
                    pstmt.setString(1, ownerUuid.toString());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        if (rs.next()) {
                            return rs.getInt(1) > 0;
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().log(Level.SEVERE, "Depo kontrol edilirken hata oluştu!", e);
                }
            }
            // This is reached only after a caught SQL error, so a failed check reads as an empty
            // depot.
            return false;
        });
    }
}
