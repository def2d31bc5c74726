/*
 * Hosts one plug-in: it loads the plug-in from plugin.yml, routes each command line to it, and
 * prints every message to standard output.
 */
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server, which is also its plugin and services manager, with Vault and an
 * economy and a permission plug-in. Its main loads the plug-in that plugin.yml names, then hands it
 * each line of standard input, {@code <sender> <label> [args...]}, the sender an online player or
 * console. The online players are its arguments; {@code op:<name>} is an operator.
 */
public class Server {

	public final Map<String, JavaPlugin> plugins = new HashMap<>();
	public final Set<String> defaultPermissions = new HashSet<>();
	public final Map<String, Player> players = new LinkedHashMap<>();
	public final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
	private final Set<JavaPlugin> enabled = new HashSet<>();
	private final CommandSender console = new CommandSender("console", true);
	private Set<String> commands;
	private JavaPlugin plugin;

	public Server(String... names) {
		Bukkit.server = this;
		for (String name : names) {
			boolean op = name.startsWith("op:");
			Player player = new Player(op ? name.substring(3) : name, op);
			players.put(player.getName().toLowerCase(), player);
		}
		plugins.put("Vault", new JavaPlugin());
		services.put(Economy.class, new RegisteredServiceProvider<>(new Economy()));
		services.put(Permission.class, new RegisteredServiceProvider<>(new Permission()));
	}

	public static void main(String[] args) throws ReflectiveOperationException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		Server server = new Server(args);
		JavaPlugin plugin = server.load(new File("plugins"));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) server.dispatch(in.nextLine());
		server.disablePlugin(plugin);
	}

	/** Loads the plug-in from plugin.yml, with its data folder in pluginsFolder, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File pluginsFolder) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		((Map<String, Map<String, Object>>) description.get("permissions")).forEach((permission, settings) -> {
			// Here only a default of true grants a permission to everyone; Bukkit's op and not op
			// defaults are not recognised.
			if (Boolean.TRUE.equals(settings.get("default"))) defaultPermissions.add(permission);
		});
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(name, new File(pluginsFolder, name));
		plugins.put(name, plugin);
		enabled.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void dispatch(String line) {
		String[] words = line.trim().split("\\s+");
		CommandSender sender = words[0].equalsIgnoreCase("console") ? console : getPlayer(words[0]);
		if (sender == null || words.length < 2 || !enabled.contains(plugin) || !commands.contains(words[1].toLowerCase()))
			System.out.println("Unknown sender or command: " + line);
		else
			plugin.onCommand(sender, new Command(), words[1], Arrays.copyOfRange(words, 2, words.length));
	}

	/**
	 * Both managers are this object here, whereas Bukkit returns separate PluginManager and
	 * ServicesManager objects.
	 */
	public Server getPluginManager() {
		return this;
	}

	public Server getServicesManager() {
		return this;
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void disablePlugin(JavaPlugin plugin) {
		if (enabled.remove(plugin)) plugin.onDisable();
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public void broadcastMessage(String message) {
		players.values().forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
	}
}
