// Stand-in for the Paper server API: a plug-in, as the server's calls name it.
package org.bukkit.plugin;

public interface Plugin {
}
