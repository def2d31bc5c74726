package org.bukkit.command;

import org.bukkit.Bukkit;

/** Stand-in for the Bukkit server API: a player or the console; prints each message it gets. */
public class CommandSender {

	private final String name;
	private final boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/** An operator has every permission, anyone else those whose default in plugin.yml is true. */
	public boolean hasPermission(String permission) {
		return op || Bukkit.getServer().defaultPermissions.contains(permission);
	}
}
