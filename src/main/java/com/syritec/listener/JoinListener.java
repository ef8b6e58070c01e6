/*
 * When a player joins, asks the database whether their depot holds anything and, if so, sends the
 * prefixed depot notice.
 */
package com.syritec.listener;

import com.syritec.SnapShop;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Tells a joining player that his depot holds items waiting for him.
 */
public class JoinListener implements Listener {

    private final SnapShop plugin;

    public JoinListener(SnapShop plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The callback may run off the main thread, so the message is scheduled back onto it with
        // runTask. A false answer sends nothing.
        plugin.getDatabaseManager().checkHasDepotItems(player.getUniqueId()).thenAccept(hasItems -> {
            if (hasItems) {
                Bukkit.getScheduler().runTask(plugin, () ->
                        player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("depot-has-items")));
            }
        });
    }
}
