// Stand-in for a Bukkit plugin as the plugin manager knows it.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
