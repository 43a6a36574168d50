// Stand-in for the Paper server API: a player respawns, at the location that the handlers leave.
package org.bukkit.event.player;

import org.bukkit.Location;

public class PlayerRespawnEvent {

    private Location respawnLocation;

    public PlayerRespawnEvent(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }
}
