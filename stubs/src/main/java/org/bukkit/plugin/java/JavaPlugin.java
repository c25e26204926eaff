// Stands in for Bukkit's class, set up by Bukkit.main.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private YamlConfiguration config;

	public void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	/**
	 * Copies the jar's config.yml into the data folder unless one is there.
	 */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				getLogger().severe(e.toString());
			}
		}
	}

	/**
	 * Reads only the data folder's file, unlike Bukkit, which also takes the jar's config.yml as
	 * defaults.
	 */
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = new YamlConfiguration();
			try {
				config.load(new File(dataFolder, "config.yml"));
			} catch (IOException | InvalidConfigurationException e) {
				getLogger().severe(e.toString());
			}
		}
		return config;
	}

	public Logger getLogger() {
		return Logger.getLogger(description.name());
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}
}
