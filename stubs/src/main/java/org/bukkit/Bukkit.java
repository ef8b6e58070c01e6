// Stand-in for the Bukkit API (see README): only the members SnapShop calls, served by the stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInInventory;
import standin.StandInServer;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        // A second server replaces the first here, whereas Bukkit refuses to redefine the server
        // once it is set.
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return (StandInServer) server;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    public static Player getPlayer(UUID id) {
        return ((StandInServer) server).getOnlinePlayer(id);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return ((StandInServer) server).getKnownPlayer(id);
    }
}
