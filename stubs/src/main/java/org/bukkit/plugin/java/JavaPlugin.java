package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/** Stand-in for the Bukkit server API: a plug-in, with its name and its config.yml in its data folder. */
public class JavaPlugin {

	private final FileConfiguration config = new FileConfiguration();
	private String name;
	private File configFile;

	public void init(String name, File dataFolder) {
		this.name = name;
		configFile = new File(dataFolder, "config.yml");
		reloadConfig();
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveConfig() {
		config.save(configFile);
	}

	/**
	 * Rereads only the data-folder file, whereas Bukkit also applies the config.yml bundled in the
	 * jar as defaults.
	 */
	public void reloadConfig() {
		config.load(configFile);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
