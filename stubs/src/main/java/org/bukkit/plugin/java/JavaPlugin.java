// Stand-in for the Bukkit API's plug-in base: loads a plug-in by its plugin.yml and serves its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private URLClassLoader loader;
    private File dataFolder;
    private ConfigurationSection config;

    public static JavaPlugin load(File source, File pluginsDir) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        plugin.dataFolder = new File(pluginsDir, (String) description.get("name"));
        return plugin;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public ConfigurationSection getConfig() {
        // A missing config.yml throws here, while Bukkit gives an empty configuration with the
        // jar's config.yml as its defaults.
        if (config == null) {
            try (InputStream in = Files.newInputStream(new File(dataFolder, "config.yml").toPath())) {
                config = new ConfigurationSection(new Yaml().load(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
