// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInMeta;

/** A stack and its meta; both go through the Bukkit object streams by plain Java serialization. */
public class ItemStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Material type;
    private int amount;
    private StandInMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = type.isAir() ? null : StandInMeta.of(type);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** Same material and equal meta; the amount aside. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(meta, other.meta);
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Null throws here; Bukkit takes null and clears the meta.
        meta = ((StandInMeta) itemMeta).copy();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }
}
