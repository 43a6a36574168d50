// Stand-in for the Paper server API: a sound, known by its id.
package org.bukkit;

public interface Sound {
    NamespacedKey getKey();
}
