// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {

    PluginManager getPluginManager();
}
