// Stand-in for the Paper server API: the sound registry, which knows a few sound ids.
package org.bukkit;

import java.util.List;

public interface Registry<T> {

    // An unknown id gives null.
    Registry<Sound> SOUNDS = key -> List.of("minecraft:block.amethyst_block.hit", "minecraft:block.note_block.pling",
            "minecraft:entity.experience_orb.pickup").contains(key.toString()) ? () -> key : null;

    T get(NamespacedKey key);
}
