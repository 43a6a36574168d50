// Stand-in for the Paper server API: the few materials that the menu of config.yml uses.
package org.bukkit;

public enum Material {
    COMPASS, GRASS_BLOCK, BRICKS
}
