// Stand-in server (see README): a player's 36 storage slots, or a screen with its holder and title.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots hold copies: what goes in or comes out is never the stored stack; air or none left is empty. */
public class StandInInventory implements PlayerInventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = copy(item);
    }

    @Override
    public ItemStack getItem(int index) {
        // Returns a copy, so editing it leaves the slot unchanged; on a running server the
        // returned stack is tied to the slot.
        return copy(slots[index]);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = copy(slots[i]);
        return contents;
    }

    @Override
    public void setContents(ItemStack[] items) {
        // Entries past the size are dropped here, where a running server rejects an array longer
        // than the inventory.
        for (int i = 0; i < slots.length; i++) slots[i] = i < items.length ? copy(items[i]) : null;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        setContents(items);
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int rest = items[n].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && rest > 0; i++) {
                    ItemStack slot = slots[i];
                    if (pass == 0 && slot != null && slot.isSimilar(items[n])) {
                        int put = Math.max(0, Math.min(rest, slot.getMaxStackSize() - slot.getAmount()));
                        slot.setAmount(slot.getAmount() + put);
                        rest -= put;
                    } else if (pass == 1 && slot == null) {
                        slots[i] = items[n].clone();
                        slots[i].setAmount(Math.min(rest, items[n].getMaxStackSize()));
                        rest -= slots[i].getAmount();
                    }
                }
            }
            if (rest > 0) {
                ItemStack left = items[n].clone();
                left.setAmount(rest);
                leftover.put(n, left);
            }
        }
        return leftover;
    }

    String getTitle() {
        return title;
    }

    /** The console's lines: `  SLOT: MATERIAL xAMOUNT "DISPLAY NAME" | LORE`. */
    void print(StandInServer server) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                server.print("  " + i + ": " + slots[i].getType() + " x" + slots[i].getAmount()
                        + ((StandInMeta) slots[i].getItemMeta()).describe());
            }
        }
    }
}
