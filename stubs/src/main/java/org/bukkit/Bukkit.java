package org.bukkit;

import org.bukkit.entity.Player;

/** Stand-in for the Bukkit server API: static access to the running server. */
public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
