// Stands in for Bukkit's interface.
package org.bukkit.command;

public interface CommandSender {

	String getName();
}
