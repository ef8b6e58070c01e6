// Stand-in for the Bukkit API (see README): only the members SnapShop calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import standin.StandInServer;

/** The stand-in server that is loading the plug-in hands it its folder, commands and logger. */
public abstract class JavaPlugin implements Plugin {

    private final StandInServer server = (StandInServer) Bukkit.getServer();
    private final File configFile = new File(server.getPluginFolder(), "config.yml");
    private Map<String, Object> configRoot;
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Unlike Bukkit, the jar's config.yml is never set as defaults, so a key missing from the file
     * on disk reads as absent.
     */
    public synchronized FileConfiguration getConfig() {
        if (config == null) {
            configRoot = new LinkedHashMap<>();
            if (configFile.exists()) {
                try (Reader in = Files.newBufferedReader(configFile.toPath(), StandardCharsets.UTF_8)) {
                    Map<String, Object> loaded = new Yaml().load(in);
                    if (loaded != null) configRoot = loaded;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            config = new YamlConfiguration(configRoot);
        }
        return config;
    }

    public void saveConfig() {
        getConfig();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            configFile.getParentFile().mkdirs();
            Files.writeString(configFile.toPath(), new Yaml(options).dump(configRoot), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Bukkit logs a failed save; this stub throws instead.
            throw new UncheckedIOException(e);
        }
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return server.getPluginLogger();
    }

    public File getDataFolder() {
        return server.getPluginFolder();
    }

    /** Null when plugin.yml does not declare the command. */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }
}
