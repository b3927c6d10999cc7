// Stand-in for Bukkit's HumanEntity: the type inventory events name as the one who clicks or closes.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public abstract class HumanEntity extends Entity {

    protected HumanEntity(UUID uniqueId, Location location) {
        super(uniqueId, location);
    }
}
