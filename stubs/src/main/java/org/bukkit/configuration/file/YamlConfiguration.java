// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.configuration.file;

import java.util.Map;

public class YamlConfiguration extends FileConfiguration {

    /** Not in the API: the stand-in reads and writes the map with snakeyaml. */
    public YamlConfiguration(Map<String, Object> root) {
        super(root);
    }
}
