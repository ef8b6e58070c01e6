package com.syritec;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the plug-in from the class path on a stand-in server in a temporary folder and plays
 * console lines on it, as the console does.
 */
abstract class ShopTestBase {

    /**
     * Each test gets a fresh folder, so config and database start empty.
     */
    @TempDir
    File folder;
    StandInServer server;
    SnapShop plugin;

    @BeforeEach
    void startServer() throws Exception {
        start();
        // Test lines come faster than a player clicks.
        plugin.getConfig().set("click-debounce-ms", 0);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    void start() throws Exception {
        server = new StandInServer(folder, false);
        server.load(getClass().getClassLoader());
        plugin = (SnapShop) server.getPlugin();
    }

    /** Plays the lines and returns what they printed. */
    List<String> run(String... lines) {
        // Only what these lines print is returned; earlier output is skipped.
        int from = server.getOutput().size();
        for (String line : lines) {
            server.run(line);
        }
        List<String> output = server.getOutput();
        return output.subList(from, output.size());
    }

    /** The line a player gets for a message key, placeholders filled from pairs. */
    String told(String player, String key, String... replacements) {
        String text = plugin.getMsg("prefix") + plugin.getMsg(key);
        // Replacements come in key, value pairs.
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // Colour codes, a section sign plus the next character, are removed: "§aOK" becomes "OK".
        return "[" + player + "] " + text.replaceAll("\u00a7.", "");
    }

    StandInPlayer player(String name) {
        return server.player(name);
    }

    int count(String name, Material material) {
        int total = 0;
        // Empty slots are null, and stacks of the material in any slot add up.
        for (ItemStack item : player(name).getInventory().getContents()) {
            if (item != null && item.getType() == material) total += item.getAmount();
        }
        return total;
    }

    /** The player lists AMOUNT of the stack in his slot 0 for PRICE, in Turkish. */
    List<String> sell(String name, int amount, String price) {
        // Slot 0 of the sell screen is the player's own slot 0.
        return run(name + ": /pazar sat", "click " + name + " 0", name + ": " + amount, name + ": " + price);
    }
}
