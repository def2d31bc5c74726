package org.bukkit;

/** Stand-in for the Bukkit server API: chat formatting codes. */
public enum ChatColor {
	DARK_AQUA('3'), WHITE('f'), AQUA('b'), ITALIC('o'), RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
