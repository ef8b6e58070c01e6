/*
 * Writes an ItemStack, or a list of them, through Bukkit's object stream and Base64-encodes the
 * bytes; reading reverses both steps. A list is written as an ItemStack array, so each form must
 * be read back with its matching method. Decoding leaves the checked exceptions to its callers.
 */
package com.syritec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns items into Base64 text for the database columns and back. Serializing throws no checked
 * exception, because DatabaseManager calls it inside a Supplier.
 */
public class ItemSerializer {

    public static String serializeItem(ItemStack item) {
        return encode(item);
    }

    public static ItemStack deserializeItem(String data) throws IOException, ClassNotFoundException {
        return (ItemStack) decode(data);
    }

    public static String serializeItemList(List<ItemStack> items) {
        // The list becomes an array so that the stream writes a single object. An empty list gives
        // an empty array.
        return encode(items.toArray(new ItemStack[0]));
    }

    public static List<ItemStack> deserializeItemList(String data) throws IOException, ClassNotFoundException {
        // Data written by serializeItem fails the cast with a ClassCastException. The ArrayList
        // wrap gives a resizable list rather than the fixed-size view from asList.
        return new ArrayList<>(Arrays.asList((ItemStack[]) decode(data)));
    }

    private static String encode(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the stream before toByteArray is read, so the Base64 text covers
        // everything that was written.
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    private static Object decode(String data) throws IOException, ClassNotFoundException {
        // Text that is not valid Base64 makes the decoder throw IllegalArgumentException, which is
        // unchecked and outside the declared exceptions.
        try (BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
            return in.readObject();
        }
    }
}
