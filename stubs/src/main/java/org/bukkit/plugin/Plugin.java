// Stand-in for the Bukkit API: a plugin that the server loads.
package org.bukkit.plugin;

public interface Plugin {
}
