package com.syritec.model;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * An item waiting in a player's depot: a payment received or a listing that came back.
 */
public class DepotItem {

    /**
     * The id identifies the stored depot entry among the owner's items.
     */
    private final int id;
    private final UUID ownerUuid;
    private final ItemStack item;
    private final long createdAt;

    public DepotItem(int id, UUID ownerUuid, ItemStack item, long createdAt) {
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.item = item;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public ItemStack getItem() {
        return item;
    }
}
