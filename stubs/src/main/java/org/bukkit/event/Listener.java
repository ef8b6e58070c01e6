// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.event;

public interface Listener {
}
