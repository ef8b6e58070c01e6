// Stand-in server (see README): the meta that a stand-in item stack carries.
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Display name, lore and, for a head, its owner; equal metas make similar stacks. */
public class StandInMeta implements ItemMeta, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String displayName;
    private ArrayList<String> lore;
    protected UUID owner;

    public static StandInMeta of(Material type) {
        return type == Material.PLAYER_HEAD ? new Skull() : new StandInMeta();
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public StandInMeta copy() {
        try {
            StandInMeta copy = (StandInMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The console's view: ` "DISPLAY NAME" | LORE | LORE`. */
    String describe() {
        StringBuilder text = new StringBuilder(displayName == null ? "" : " \"" + displayName + "\"");
        if (lore != null) lore.forEach(line -> text.append(" | ").append(line));
        return text.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInMeta meta && meta.getClass() == getClass()
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore)
                && Objects.equals(owner, meta.owner);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, owner);
    }

    /** A player head's meta. */
    static final class Skull extends StandInMeta implements SkullMeta {

        private static final long serialVersionUID = 1L;

        @Override
        public OfflinePlayer getOwningPlayer() {
            return owner == null ? null : Bukkit.getOfflinePlayer(owner);
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            owner = player == null ? null : player.getUniqueId();
            return true;
        }
    }
}
