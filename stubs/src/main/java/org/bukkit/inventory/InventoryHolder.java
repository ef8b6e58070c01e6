// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
