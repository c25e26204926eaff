// Stands in for Bukkit's class.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {

	private final UUID uniqueId;

	public Entity(UUID uniqueId) {
		this.uniqueId = uniqueId;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}
}
