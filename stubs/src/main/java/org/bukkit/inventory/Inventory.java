// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {

    int getSize();

    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);

    InventoryHolder getHolder();

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
