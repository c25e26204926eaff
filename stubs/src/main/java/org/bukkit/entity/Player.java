// Stands in for Bukkit's Player: its UUID comes from its name, as on an offline-mode server.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {

	private final String name;
	private final List<String> permissions;
	private Player killer;

	public Player(String name, List<String> permissions) {
		super(UUID.nameUUIDFromBytes(name.getBytes()));
		this.name = name;
		this.permissions = permissions;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}
}
