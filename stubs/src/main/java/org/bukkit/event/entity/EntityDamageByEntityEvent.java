// Stands in for Bukkit's class.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public record EntityDamageByEntityEvent(Entity getEntity, Entity getDamager) {
}
