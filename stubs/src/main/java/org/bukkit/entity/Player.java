// Stand-in for a Bukkit player: a name, a UUID, a client locale, op and permissions.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final String locale;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private boolean online = true;

    public Player(Server server, String name, UUID uuid, String locale) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.locale = locale;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    // A permission set on the player wins, else the plugin.yml default; undeclared nodes need op
    @Override
    public boolean hasPermission(String node) {
        if (permissions.containsKey(node)) {
            return permissions.get(node);
        }
        String def = server.getPermissionDefaults().getOrDefault(node, "op");
        // Only the exact strings true, op and not op grant here, while Bukkit also takes spellings
        // such as notop, !op or admin.
        return def.equals("true") || (def.equals("op") && op) || (def.equals("not op") && !op);
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }
}
