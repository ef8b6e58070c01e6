// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
