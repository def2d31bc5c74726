package org.bukkit.command;

/** Stand-in for the Bukkit server API: the command a plug-in is handed. */
public class Command {
}
