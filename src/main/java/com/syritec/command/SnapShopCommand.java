/*
 * Handles the snapshop command and its tab completion, with the config key "language" deciding
 * which label and which subcommand words are accepted. Under english the label "pazar" and the
 * subcommands sat/depo are refused; under turkish the label "shop" and sell/depot/claim are
 * refused. The console may only change the language. A player with no arguments gets the main
 * menu, sat/sell opens the sell selection GUI, depo/depot/claim opens the depot, and language/dil
 * rewrites and saves the config.
 */
package com.syritec.command;

import com.syritec.SnapShop;
import com.syritec.gui.DepotGUI;
import com.syritec.gui.MainMenuGUI;
import com.syritec.gui.SellSelectGUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SnapShopCommand implements CommandExecutor, TabCompleter {

    private final SnapShop plugin;

    public SnapShopCommand(SnapShop plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // This is read on every call rather than cached, so a change made by the language
        // subcommand applies to the next command. A value other than english or turkish passes all
        // four rejection checks below, and the usage messages then fall to the Turkish branch.
        String lang = plugin.getConfig().getString("language", "turkish").toLowerCase();

        // Komut çakışmalarını önlemek için dile göre diğer komut aliaslarını reddet!
        if (lang.equals("english") && label.equalsIgnoreCase("pazar")) {
            // Returning true tells Bukkit the command was handled, so it does not also print the
            // plugin.yml usage text.
            sender.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("turkish-disabled"));
            return true;
        }
        if (lang.equals("turkish") && label.equalsIgnoreCase("shop")) {
            sender.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("english-disabled"));
            return true;
        }

        // The label checks above run first, so they apply to the console too.
        if (!(sender instanceof Player)) {
            // Konsoldan dili değiştirebilmek için bazı opsiyonlar belirtilebilir
            if (args.length >= 2 && args[0].equalsIgnoreCase("language")) {
                // Lower-casing accepts "English" and stores "english", which is the form getMsg
                // and these checks compare against.
                String newLang = args[1].toLowerCase();
                if (newLang.equals("english") || newLang.equals("turkish")) {
                    plugin.getConfig().set("language", newLang);
                    // saveConfig writes the in-memory config to config.yml so the choice survives
                    // a restart. Because getMsg reads the config on each call, the confirmation on
                    // the next line already comes out in the new language.
                    plugin.saveConfig();
                    sender.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("language-changed"));
                } else {
                    sender.sendMessage(plugin.getMsg("prefix") + plugin.color("&cUsage: /snapshop language <english/turkish>"));
                }
                return true;
            }

            sender.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("only-players"));
            return true;
        }

        Player player = (Player) sender;

        // Page index 0 is the first page of the main menu.
        if (args.length == 0) {
            // Ana menüyü aç
            MainMenuGUI.open(player, plugin, 0);
            return true;
        }

        // language and dil are handled before the language-specific rejections below, so either
        // word works under any setting. For example, "/pazar language english" works while turkish
        // is active.
        String sub = args[0].toLowerCase();

        // Alt komutları çakışmalara göre ayrıştır
        if (sub.equals("language") || sub.equals("dil")) {
            if (args.length >= 2) {
                String newLang = args[1].toLowerCase();
                if (newLang.equals("english") || newLang.equals("turkish")) {
                    plugin.getConfig().set("language", newLang);
                    plugin.saveConfig();
                    player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("language-changed"));
                } else {
                    // Kullanım hatası mesajı
                    if (lang.equals("english")) {
                        // The usage text follows the current language, not the rejected argument.
                        player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cUsage: /snapshop language <english/turkish>"));
                    } else {
                        player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cKullanım: /snapshop dil <turkish/english>"));
                    }
                }
            } else {
                // Kullanım hatası mesajı
                if (lang.equals("english")) {
                    player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cUsage: /snapshop language <english/turkish>"));
                } else {
                    player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cKullanım: /snapshop dil <turkish/english>"));
                }
            }
            return true;
        }

        // Turkish dili seçiliyse İngilizce alt komutları reddet
        if (lang.equals("turkish") && (sub.equals("sell") || sub.equals("depot") || sub.equals("claim"))) {
            // "claim" has no Turkish counterpart, so it is refused only here and is never refused
            // under english.
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("english-sub-disabled"));
            return true;
        }
        // İngilizce dili seçiliyse Türkçe alt komutları reddet
        if (lang.equals("english") && (sub.equals("sat") || sub.equals("depo"))) {
            player.sendMessage(plugin.getMsg("prefix") + plugin.getMsg("turkish-sub-disabled"));
            return true;
        }

        // This is reached only after the rejections, so each word opens the GUI only while its own
        // language is set, or while the language is neither value.
        if (sub.equals("sat") || sub.equals("sell")) {
            SellSelectGUI.open(player, plugin);
            return true;
        }

        if (sub.equals("depo") || sub.equals("depot") || sub.equals("claim")) {
            // The depot opens at page 0.
            DepotGUI.open(player, plugin, 0);
            return true;
        }

        // Geçersiz alt komut mesajı
        if (lang.equals("english")) {
            // Any other first argument ends up here.
            player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cUsage: /shop [sell/depot]"));
        } else {
            player.sendMessage(plugin.getMsg("prefix") + plugin.color("&cKullanım: /pazar [sat/depo]"));
        }
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // This repeats onCommand's label rules, so a refused label gets no suggestions.
        String lang = plugin.getConfig().getString("language", "turkish").toLowerCase();

        // Komut çakışmalarını sekmede listeleme
        if (lang.equals("english") && alias.equalsIgnoreCase("pazar")) {
            // An empty list suppresses suggestions; returning null would make Bukkit suggest
            // online player names.
            return Collections.emptyList();
        }
        if (lang.equals("turkish") && alias.equalsIgnoreCase("shop")) {
            return Collections.emptyList();
        }

        // Suggestions for the first argument are not filtered by what has already been typed.
        if (args.length == 1) {
            List<String> list = new ArrayList<>();
            if (lang.equals("english")) {
                list.add("sell");
                list.add("depot");
                list.add("claim");
                list.add("language");
            } else {
                list.add("sat");
                list.add("depo");
                list.add("dil");
                list.add("language");
            }
            return list;
        }

        // After language or dil, both values are offered whatever the current language is.
        if (args.length == 2 && (args[0].equalsIgnoreCase("language") || args[0].equalsIgnoreCase("dil"))) {
            return Arrays.asList("english", "turkish");
        }

        return Collections.emptyList();
    }
}
