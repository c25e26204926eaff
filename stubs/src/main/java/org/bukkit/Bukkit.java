// Stands in for Bukkit's class, and with main for a Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

	private static PluginManager pluginManager;
	private static Map<String, Player> players;

	/**
	 * Loads the plugin in args[0], a jar or classes folder, and plays the events that README.md names.
	 */
	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]).getAbsoluteFile();
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Bukkit.class.getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		String name = String.valueOf(description.get("name"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getConstructor().newInstance();
		plugin.init(new PluginDescriptionFile(name, String.valueOf(description.get("version"))), new File(jar.getParentFile(), name));
		pluginManager = new PluginManager();
		players = new HashMap<>();
		plugin.onEnable();

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			String[] words = line.trim().split("\\s+");
			Player player = words.length > 1 ? players.get(words[1]) : null;
			Player other = words.length > 2 ? players.get(words[2]) : null;
			switch (words[0]) {
			case "join" -> players.put(words[1], new Player(words[1], Arrays.asList(words).subList(2, words.length)));
			case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player, other != null ? other : new Entity(UUID.randomUUID())));
			case "death" -> {
				player.setKiller(other);
				pluginManager.callEvent(new PlayerDeathEvent(player));
			}
			case "quit" -> {
				pluginManager.callEvent(new PlayerQuitEvent(player));
				players.remove(words[1]);
			}
			}
		}
		plugin.onDisable();
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static Player getPlayer(UUID id) {
		return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
	}

	/**
	 * Gives a sender whose only member is the name CONSOLE, since the stub CommandSender has no
	 * other methods.
	 */
	public static CommandSender getConsoleSender() {
		return () -> "CONSOLE";
	}

	/**
	 * Only prints the sender's name and the command, unlike Bukkit, which runs the command and
	 * returns whether it was handled.
	 */
	public static void dispatchCommand(CommandSender sender, String command) {
		System.out.println(sender.getName() + " runs: " + command);
	}
}
