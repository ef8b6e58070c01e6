/*
 * Turns chat lines into answers for a pending listing session: while a player has a session, each
 * chat message is cancelled and read as input instead of being broadcast. The session moves from
 * the amount prompt to the price prompt. A price that parses ends the session and, after
 * hourly-limit and inventory checks, creates a listing through the SnapShop manager. Parsing runs
 * on the chat thread, while inventory reads and session changes run inside tasks scheduled on the
 * main server thread. Typing the configured cancel word at either prompt ends the session.
 */
package com.syritec.listener;

import com.syritec.SnapShop;
import com.syritec.manager.ListingSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class ChatListener implements Listener {

    private final SnapShop plugin;

    public ChatListener(SnapShop plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this handler before other chat listeners, so the message is already
     * cancelled when they see it and session input does not show up in chat.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ListingSession session = plugin.getSessionManager().getSession(player.getUniqueId());

        if (session == null) {
            return;
        }

        event.setCancelled(true);
        String message = event.getMessage().trim();

        // Only a configured language of "english" (in any case) selects "cancel"; any other value,
        // including the "turkish" default used when the key is missing, selects "iptal".
        String lang = plugin.getConfig().getString("language", "turkish").toLowerCase();
        boolean isCancel = lang.equals("english")
                ? message.equalsIgnoreCase("cancel")
                : message.equalsIgnoreCase("iptal");

        if (isCancel) {
            plugin.getSessionManager().endSession(player.getUniqueId());
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("session-cancelled"));
            return;
        }

        // Any other state leaves the message cancelled and does nothing else.
        switch (session.getState()) {
            case AWAITING_AMOUNT:
                handleAmountInput(player, session, message);
                break;
            case AWAITING_PRICE:
                handlePriceInput(player, session, message);
                break;
            default:
                break;
        }
    }

    /**
     * Validates the number on the chat thread, then counts matching items on the main thread. For
     * example, "12" with two similar stacks of 8 counts 16 and moves on to the price prompt, while
     * "20" ends the session with the not-enough-items message.
     */
    private void handleAmountInput(Player player, ListingSession session, String message) {
        int amount;
        try {
            // Non-numeric text, zero and negative numbers keep the session in its current state,
            // so the player can simply type again.
            amount = Integer.parseInt(message);
            if (amount <= 0) {
                player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("invalid-amount"));
                return;
            }
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("invalid-amount"));
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> {
            int hasCount = 0;
            ItemStack targetItem = session.getTargetItem();
            for (ItemStack item : player.getInventory().getContents()) {
                // isSimilar ignores stack size, so stacks with the same type and meta are summed
                // wherever they sit in the inventory.
                if (item != null && item.isSimilar(targetItem)) {
                    hasCount += item.getAmount();
                }
            }

            if (hasCount < amount) {
                player.sendMessage(plugin.getMsg("prefix")
                        + plugin.getMsg("not-enough-items").replace("%amount%", String.valueOf(amount)));
                plugin.getSessionManager().endSession(player.getUniqueId());
                return;
            }

            session.setAmount(amount);
            session.setState(ListingSession.State.AWAITING_PRICE);
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("prompt-payment"));
        });
    }

    /**
     * A malformed price keeps the session in AWAITING_PRICE so the player can retry; a valid one
     * is handled entirely inside one main-thread task.
     */
    private void handlePriceInput(Player player, ListingSession session, String message) {
        List<ItemStack> requiredItems = parseRequirements(message);

        if (requiredItems == null) {
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("invalid-payment-format"));
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> {
            // A second price typed before this task ran finds its session already ended.
            if (plugin.getSessionManager().getSession(player.getUniqueId()) != session) return;
            // The session ends before any check below, so a hourly-limit or inventory failure
            // leaves no session and the player has to start a new one.
            plugin.getSessionManager().endSession(player.getUniqueId());

            int maxPerHour = plugin.getConfig().getInt("max-listings-per-hour", 32);
            int usedThisHour = plugin.getSessionManager().getListingsInLastHour(player.getUniqueId());
            if (usedThisHour >= maxPerHour) {
                long resetMinutes = plugin.getSessionManager().getMinutesUntilHourlyReset(player.getUniqueId());
                player.sendMessage(plugin.getMsg("prefix")
                        + plugin.getMsg("hourly-limit-reached")
                                .replace("%max%", String.valueOf(maxPerHour))
                                .replace("%reset%", String.valueOf(resetMinutes)));
                return;
            }

            // Re-check the inventory, it may have changed since the amount was entered
            ItemStack targetItem = session.getTargetItem().clone();
            // The cloned stack carries the chosen amount and is what gets listed; the session's
            // own target item is left unchanged.
            targetItem.setAmount(session.getAmount());
            int hasCount = 0;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.isSimilar(targetItem)) {
                    hasCount += item.getAmount();
                }
            }
            if (hasCount < targetItem.getAmount()) {
                player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("inventory-changed-error"));
                return;
            }

            // Cooldown and the hourly count are recorded just before the listing is created and
            // only on this path; every earlier return skips both.
            long cooldownSec = plugin.getConfig().getLong("listing-cooldown-seconds", 30);
            plugin.getSessionManager().setCooldown(player.getUniqueId(), cooldownSec);
            plugin.getSessionManager().recordListing(player.getUniqueId());
            plugin.getSnapShopManager().createListing(player, targetItem, requiredItems);
        });
    }

    // Parses input like "DIAMOND:5 and EMERALD:3" into item stacks; returns null on any invalid part
    private List<ItemStack> parseRequirements(String msg) {
        List<ItemStack> items = new ArrayList<>();
        // Splits on "and" or "ve" in any case, with whitespace on both sides. For example,
        // "diamond:5 ve Emerald:3" gives "diamond:5" and "Emerald:3", which become stacks of 5
        // DIAMOND and 3 EMERALD.
        String[] parts = msg.split("(?i)\\s+(and|ve)\\s+");

        for (String part : parts) {
            part = part.trim();
            if (part.isEmpty())
                continue;

            // Exactly one colon is required, so a namespaced entry such as "minecraft:diamond:5"
            // splits into three parts and rejects the whole input.
            String[] subparts = part.split(":");
            if (subparts.length != 2)
                return null;

            // Root locale, so a lowercase i stays I on a server with a Turkish default locale.
            String matName = subparts[0].trim().toUpperCase(Locale.ROOT);
            Material mat = Material.matchMaterial(matName);
            // Unknown names are rejected, and so are materials that cannot exist as an inventory
            // item.
            if (mat == null || !mat.isItem())
                return null;

            int amount;
            try {
                amount = Integer.parseInt(subparts[1].trim());
                if (amount <= 0)
                    return null;
            } catch (NumberFormatException e) {
                return null;
            }

            // A material named twice yields two separate stacks; nothing is merged.
            items.add(new ItemStack(mat, amount));
        }

        // An empty message splits into a single empty part that is skipped, so the empty list also
        // comes back as null.
        return items.isEmpty() ? null : items;
    }
}
