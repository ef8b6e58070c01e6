package com.syritec;

import com.syritec.command.SnapShopCommand;
import com.syritec.database.DatabaseManager;
import com.syritec.listener.ChatListener;
import com.syritec.listener.InventoryListener;
import com.syritec.listener.JoinListener;
import com.syritec.manager.ListingSessionManager;
import com.syritec.manager.SnapShopManager;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Builds the database, market and session managers, opens the SQLite
 * connection, loads listings, then registers listeners and the command handler.
 */
public final class SnapShop extends JavaPlugin {

    private DatabaseManager databaseManager;
    private SnapShopManager snapShopManager;
    private ListingSessionManager sessionManager;

    @Override
    public void onEnable() {
        // config.yml varsayılanlarını oluştur ve yükle
        saveDefaultConfig();

        // Veritabanı yöneticisini SQLite modunda başlat
        this.databaseManager = new DatabaseManager(this);

        // Pazar manager'ı başlat
        this.snapShopManager = new SnapShopManager(this);

        // İlan oluşturma oturum manager'ı
        this.sessionManager = new ListingSessionManager();

        // Veritabanına bağlan
        databaseManager.connect();

        // Başlangıçta ilanları hafızaya yükle
        snapShopManager.loadListings();

        // Listener kayıtları
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);

        // Komut kayıtları
        SnapShopCommand commandHandler = new SnapShopCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml; the guard keeps
        // enable from failing in that case.
        if (getCommand("snapshop") != null) {
            getCommand("snapshop").setExecutor(commandHandler);
            getCommand("snapshop").setTabCompleter(commandHandler);
        }

        getLogger().info("SnapShop başarıyla aktif edildi!");
    }

    @Override
    public void onDisable() {
        // If onEnable never got as far as building the database manager, there is nothing to
        // close.
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("SnapShop deaktif edildi.");
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public SnapShopManager getSnapShopManager() {
        return snapShopManager;
    }

    public ListingSessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Mesajlardaki renk kodlarını (&) düzeltir.
     * @param msg Renklendirilecek metin
     * @return Renklendirilmiş metin
     */
    public String color(String msg) {
        // Null becomes an empty string, so callers can concatenate the result without a null
        // check.
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    /**
     * config.yml üzerinden dile göre mesaj çeker.
     * @param key Mesaj anahtarı
     * @return Renk kodları düzeltilmiş mesaj
     */
    public String getMsg(String key) {
        // Any language value other than "english", including a typo, reads the Turkish message
        // section.
        String lang = getConfig().getString("language", "turkish").toLowerCase();
        String prefixPath = lang.equals("english") ? "messages-en." : "messages-tr.";
        String msg = getConfig().getString(prefixPath + key);

        // Eğer seçili dilde mesaj bulunamazsa Türkçe varsayılana dön
        if (msg == null) {
            // A key missing from the English section falls back to the Turkish text, so a partial
            // translation still shows something.
            msg = getConfig().getString("messages-tr." + key);
            if (msg == null) {
                // An empty result means a key missing in both sections prints nothing rather than
                // failing the caller.
                msg = ""; // Hata verme, boş dön
            }
        }

        return color(msg);
    }
}
