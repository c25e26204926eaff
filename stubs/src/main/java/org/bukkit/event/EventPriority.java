// Stands in for Bukkit's enum.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, MONITOR
}
