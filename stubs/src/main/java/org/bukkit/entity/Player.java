// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    void updateInventory();
}
