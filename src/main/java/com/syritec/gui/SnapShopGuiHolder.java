package com.syritec.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as a SnapShop screen and carries what its click handler needs: the screen's
 * type, its page, and a context such as the seller, the listing or the depot items shown.
 */
public class SnapShopGuiHolder implements InventoryHolder {

    public enum GuiType { MAIN_MENU, SELLER_LISTINGS, CONFIRM_TRADE, DEPOT, SELL_SELECT }

    private final GuiType guiType;
    private int page;
    private Object context;
    private Inventory inventory;

    /**
     * The page starts at 0, and the context and inventory at null until set. The inventory can
     * only be set after it is created, because creating it needs this holder.
     */
    public SnapShopGuiHolder(GuiType guiType) {
        this.guiType = guiType;
    }

    public GuiType getGuiType() {
        return guiType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * The context's type depends on the screen type: a DEPOT screen holds the List of DepotItem it
     * shows.
     */
    public Object getContext() {
        return context;
    }

    public void setContext(Object context) {
        this.context = context;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
