// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
