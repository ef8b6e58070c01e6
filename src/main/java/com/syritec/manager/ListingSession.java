/*
 * Tracks one player's sale typed in chat: it starts in AWAITING_AMOUNT holding the picked stack,
 * then the amount is stored and the state moves to AWAITING_PRICE. The changing fields are
 * volatile, so a write made on one thread is seen by reads on another.
 */
package com.syritec.manager;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A sale being typed in chat: the item picked on the sell screen, then the amount, then the price.
 */
public class ListingSession {

    public enum State { AWAITING_AMOUNT, AWAITING_PRICE }

    private final UUID playerUuid;
    private final ItemStack targetItem;
    /**
     * Set once, when the session is created, in milliseconds since the epoch.
     */
    private final long startTime = System.currentTimeMillis();
    private volatile State state = State.AWAITING_AMOUNT;
    /**
     * Stays 0 until setAmount is called, so it only holds a real amount once the price step is
     * reached.
     */
    private volatile int amount;

    public ListingSession(UUID playerUuid, ItemStack targetItem) {
        this.playerUuid = playerUuid;
        this.targetItem = targetItem;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public ItemStack getTargetItem() {
        return targetItem;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getStartTime() {
        return startTime;
    }
}
