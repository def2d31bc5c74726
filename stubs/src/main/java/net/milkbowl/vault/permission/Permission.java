package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Vault API's permissions and the permission plug-in behind it: global groups by player name, in memory. */
public class Permission {

	private final Map<String, Set<String>> groups = new HashMap<>();

	public String getName() {
		return "Permission stand-in";
	}

	public boolean playerAddGroup(String world, String player, String group) {
		System.out.println("[Permission] " + player + " added to group " + group);
		return groups.computeIfAbsent(player, name -> new HashSet<>()).add(group);
	}
}
