package me.belreza.levelme;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file in the plug-in's data folder, written from the jar's resource of the same name
 * when it does not exist yet.
 */
public class CustomConfig {
	protected File file;
	protected YamlConfiguration config;
	
	public CustomConfig(JavaPlugin plugin, String name) {
		this.file = new File(plugin.getDataFolder(), name);
		plugin.saveResource(name, false);
		this.config = YamlConfiguration.loadConfiguration(this.file);
	}
	
	public FileConfiguration getConfig() {
		return this.config;
	}
	
	//writes the file back; a failure is logged, not thrown
	public void saveConfig() {
		try {
			this.config.save(this.file);
		}catch(IOException e) {
			Bukkit.getLogger().warning("Could not save " + this.file + ": " + e);
		}
	}
}
