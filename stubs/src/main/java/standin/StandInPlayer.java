// Stand-in server (see README): a player, as typed lines play him; what he is sent is printed.
package standin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final StandInInventory inventory = new StandInInventory(null, 36, null);
    private StandInInventory openScreen;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The top inventory of the screen he has open, or null. */
    public StandInInventory getOpenScreen() {
        return openScreen;
    }

    @Override
    public InventoryView openInventory(Inventory screen) {
        // Neither this nor closeInventory fires an open or close event, as a Bukkit server does.
        openScreen = (StandInInventory) screen;
        server.print("[" + name + "] opens \"" + openScreen.getTitle() + "\"");
        openScreen.print(server);
        return new InventoryView() {
        };
    }

    @Override
    public void closeInventory() {
        if (openScreen == null) return;
        openScreen = null;
        server.print("[" + name + "] closes the inventory");
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayer(id) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public void updateInventory() {
        // Nothing to send: there is no client.
    }
}
