// Stands in for Bukkit's class.
package org.bukkit.plugin;

public record PluginDescriptionFile(String name, String version) {

	public String getFullName() {
		return name + " v" + version;
	}
}
