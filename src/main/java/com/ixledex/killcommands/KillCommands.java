/*
 * Keeps per-player kill and death counts in YAML files and runs configured commands when a player
 * dies. While the `killer-recognition` setting is "last-damager", damage and quit events keep a
 * victim-to-attacker map; otherwise the server's own killer is used. On death, the dead player's
 * counts are raised for each listed permission they hold, saved, and matching death commands are
 * run. Then, only if a killer was found, the killer's kill counts are raised, saved, and matching
 * kill commands are run.
 */
package com.ixledex.killcommands;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class KillCommands extends JavaPlugin implements Listener {

	/**
	 * Victim UUID to the UUID of the last player who hurt them; filled only in last-damager mode,
	 * and an entry is dropped when that victim dies or quits.
	 */
	private final Map<UUID, UUID> lastDamagers = new HashMap<>();

	@Override
	public void onEnable() {
		saveDefaultConfig();
		getConfig().options().copyDefaults(true);
		Bukkit.getPluginManager().registerEvents(this, this);
		getLogger().info(getDescription().getFullName() + " enabled");
	}

	@Override
	public void onDisable() {
		getLogger().info(getDescription().getFullName() + " disabled");
	}

	/**
	 * MONITOR with ignoreCancelled records only hits that still stand after every other listener
	 * has run.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
		if (event.getEntity() instanceof Player && event.getDamager() instanceof Player && "last-damager".equals(getConfig().getString("killer-recognition"))) {
			lastDamagers.put(event.getEntity().getUniqueId(), event.getDamager().getUniqueId());
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		if ("last-damager".equals(getConfig().getString("killer-recognition"))) {
			// Only the quitter's entry as a victim is removed; if a stored attacker is offline
			// when the victim dies, Bukkit.getPlayer gives null and the death counts as having no
			// killer.
			lastDamagers.remove(event.getPlayer().getUniqueId());
		}
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player dead = event.getEntity();
		Player killer = null;

		if ("last-damager".equals(getConfig().getString("killer-recognition"))) {
			// Removing the entry stops a later death with no new player damage from crediting the
			// same attacker again.
			UUID killerUUID = lastDamagers.remove(dead.getUniqueId());
			if (killerUUID != null) {
				killer = Bukkit.getPlayer(killerUUID);
			}
		} else {
			killer = dead.getKiller();
		}

		File deadFile = new File(getDataFolder(), "playerdata/" + dead.getUniqueId() + ".yml");
		YamlConfiguration deadConfig = new YamlConfiguration();
		// With '/' as separator, a permission with dots such as "group.vip" stays one key,
		// "deaths/group.vip", instead of nested sections.
		deadConfig.options().pathSeparator('/');
		try {
			// A missing file leaves the config empty, so every count starts at zero.
			deadConfig.load(deadFile);
		} catch (FileNotFoundException e) {
			// The file not existing doesn't really matter because it will
			// be created when saving it to the same path again.
		} catch (IOException | InvalidConfigurationException e) {
			// Prints other errors.
			e.printStackTrace();
			// A read or parse failure ends the handler before any count is written or any command
			// is run, for the killer as well.
			return;
		}
		deadConfig.options().pathSeparator('/');

		List<String> permissions = getConfig().getStringList("permissions");

		for (String permission : permissions) {
			if (dead.hasPermission(permission)) {
				// getInt gives 0 for an absent key, so a first death under "group.vip" stores 1.
				deadConfig.set("deaths/" + permission, deadConfig.getInt("deaths/" + permission) + 1);
			}
		}

		try {
			deadConfig.save(deadFile);
		} catch (IOException e) {
			// Prints errors/exceptions while saving the player data file.
			e.printStackTrace();
		}

		// A death command needs `death: true` and a string permission the dead player holds;
		// numeric `kills`/`deaths` must equal the dead player's counts after this death's
		// increment, so `deaths: 3` fires on exactly the third death.
		for (Map<?, ?> command : getConfig().getMapList("commands")) {
			if (Boolean.TRUE.equals(command.get("death"))) {
				Object permissionObject = command.get("permission");
				if (permissionObject instanceof String) {
					String permission = (String) permissionObject;
					if (dead.hasPermission(permission)) {
						Object killsObject = command.get("kills");
						if (!(killsObject instanceof Number) || deadConfig.getInt("kills/" + permission) == ((Number) killsObject).intValue()) {
							Object deathsObject = command.get("deaths");
							if (!(deathsObject instanceof Number) || deadConfig.getInt("deaths/" + permission) == ((Number) deathsObject).intValue()) {
								// `killer: true` needs a killer and `killer: false` needs none;
								// any other value allows either case.
								if (!Boolean.TRUE.equals(command.get("killer")) || killer != null) {
									if (!Boolean.FALSE.equals(command.get("killer")) || killer == null) {
										Object commandObject = command.get("command");
										if (commandObject instanceof String) {
											String commandLine = ((String) commandObject).replace("<dead>", dead.getName()).replace("<kills>", String.valueOf(deadConfig.getInt("kills/" + permission))).replace("<deaths>", String.valueOf(deadConfig.getInt("deaths/" + permission)));

											// Without a killer the <killer> placeholder stays in
											// the text as written.
											if (killer != null) {
												commandLine = commandLine.replace("<killer>", killer.getName());
											}

											// "killer" runs nothing when there is no killer; any
											// executor value besides "killer" or "dead" uses the
											// console.
											Object executorObject = command.get("executor");
											if ("killer".equals(executorObject)) {
												if (killer != null) {
													Bukkit.dispatchCommand(killer, commandLine);
												}
											} else if ("dead".equals(executorObject)) {
												Bukkit.dispatchCommand(dead, commandLine);
											} else {
												Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandLine);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (killer == null) {
			return;
		}

		File killerFile = new File(getDataFolder(), "playerdata/" + killer.getUniqueId() + ".yml");
		YamlConfiguration killerConfig = new YamlConfiguration();
		killerConfig.options().pathSeparator('/');
		try {
			killerConfig.load(killerFile);
		} catch (FileNotFoundException e) {
			// The file not existing doesn't really matter because it will
			// be created when saving it to the same path again.
		} catch (IOException | InvalidConfigurationException e) {
			// Prints other errors.
			e.printStackTrace();
			return;
		}

		// Kills are counted under the permissions the killer holds, apart from those of the dead
		// player.
		for (String permission : permissions) {
			if (killer.hasPermission(permission)) {
				killerConfig.set("kills/" + permission, killerConfig.getInt("kills/" + permission) + 1);
			}
		}

		try {
			killerConfig.save(killerFile);
		} catch (IOException e) {
			// Prints errors/exceptions while saving the player data file.
			e.printStackTrace();
		}

		// Kill commands have the same filters as death commands but check the killer's counts,
		// read after the save, so `kills: 1` fires on the first kill; there is no `killer` filter
		// here.
		for (Map<?, ?> command : getConfig().getMapList("commands")) {
			if (Boolean.TRUE.equals(command.get("kill"))) {
				Object permissionObject = command.get("permission");
				if (permissionObject instanceof String) {
					String permission = (String) permissionObject;
					if (killer.hasPermission(permission)) {
						Object killsObject = command.get("kills");
						if (!(killsObject instanceof Number) || killerConfig.getInt("kills/" + permission) == ((Number) killsObject).intValue()) {
							Object deathsObject = command.get("deaths");
							if (!(deathsObject instanceof Number) || killerConfig.getInt("deaths/" + permission) == ((Number) deathsObject).intValue()) {
								Object commandObject = command.get("command");
								if (commandObject instanceof String) {
									String commandLine = ((String) commandObject).replace("<dead>", dead.getName()).replace("<killer>", killer.getName()).replace("<kills>", String.valueOf(killerConfig.getInt("kills/" + permission))).replace("<deaths>", String.valueOf(killerConfig.getInt("deaths/" + permission)));

									Object executorObject = command.get("executor");
									if ("killer".equals(executorObject)) {
										Bukkit.dispatchCommand(killer, commandLine);
									} else if ("dead".equals(executorObject)) {
										Bukkit.dispatchCommand(dead, commandLine);
									} else {
										Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commandLine);
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
