// Stand-in for a Bukkit server: online players, permission defaults, plugins and the scheduler.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    // Permission node -> default from plugin.yml ("true", "false", "op" or "not op")
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
    }

    // Every message a player or the console receives is printed with the receiver's name
    public void print(String receiver, String message) {
        out.println("[" + receiver + "] " + message);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public void addPlayer(Player player) {
        players.put(player.getUniqueId(), player);
    }

    public void removePlayer(Player player) {
        players.remove(player.getUniqueId());
    }

    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}
