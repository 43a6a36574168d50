// Stand-in for the Paper server API: a namespaced id such as minecraft:block.amethyst_block.hit.
package org.bukkit;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
