// Stand-in for Bukkit's Particle: the effects the plugin spawns above recycler chests.
package org.bukkit;

public enum Particle {
    END_ROD, SOUL_FIRE_FLAME, SOUL, TOTEM_OF_UNDYING
}
