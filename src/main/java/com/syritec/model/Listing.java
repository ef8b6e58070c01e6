/*
 * Holds one listing as loaded: its database id, the seller's UUID and name, the stack being sold,
 * and the stacks wanted as payment. Every field is final. The required list is stored and returned
 * exactly as passed in, so changes made through that reference show through.
 */
package com.syritec.model;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * One stored offer: the stack a seller gives and the items he wants for it.
 */
public class Listing {

    private final int id;
    private final UUID sellerUuid;
    private final String sellerName;
    private final ItemStack itemSold;
    /**
     * One stack per typed price part, with its amount. The tests check that the order follows what
     * was typed.
     */
    private final List<ItemStack> requiredItems;
    private final long createdAt;

    public Listing(int id, UUID sellerUuid, String sellerName, ItemStack itemSold, List<ItemStack> requiredItems, long createdAt) {
        this.id = id;
        this.sellerUuid = sellerUuid;
        this.sellerName = sellerName;
        this.itemSold = itemSold;
        this.requiredItems = requiredItems;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public UUID getSellerUuid() {
        return sellerUuid;
    }

    public String getSellerName() {
        return sellerName;
    }

    public ItemStack getItemSold() {
        return itemSold;
    }

    public List<ItemStack> getRequiredItems() {
        return requiredItems;
    }
}
