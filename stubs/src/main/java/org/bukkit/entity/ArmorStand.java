// Stand-in for Bukkit's ArmorStand: visibility, marker and size flags of the stand.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true;
    private boolean marker;
    private boolean small;

    public ArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isInvisible() {
        return !visible;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }
}
