// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, APPLE, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, COAL, DIAMOND, ELYTRA(1), EMERALD,
    ENCHANTED_BOOK(1), ENCHANTED_GOLDEN_APPLE, EXPERIENCE_BOTTLE, GOLDEN_APPLE, GOLDEN_CARROT, GOLD_INGOT,
    GRASS_BLOCK, GREEN_STAINED_GLASS_PANE, IRON_INGOT, NETHERITE_INGOT, PLAYER_HEAD, RED_STAINED_GLASS_PANE,
    TOTEM_OF_UNDYING(1), WATER;

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    /** Water is a block only; every other constant here is an item. */
    public boolean isItem() {
        return this != WATER;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Names outside these constants give null, though Bukkit knows them.
     */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
