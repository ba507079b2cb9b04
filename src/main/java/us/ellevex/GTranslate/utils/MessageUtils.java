package us.ellevex.GTranslate.utils;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.ellevex.GTranslate.GlobalTranslate;

/**
 * Sends messages.yml entries to any command sender, the console included.
 */
public class MessageUtils {

    /**
     * Messages are looked up through the plugin on every send, so a reload shows in the next
     * message sent.
     */
    private final GlobalTranslate plugin;

    public MessageUtils(GlobalTranslate plugin) {
        this.plugin = plugin;
    }

    // Placeholders are filled for players only; the console gets them without a player
    public void sendMessage(CommandSender sender, String key) {
        sender.sendMessage(plugin.getMessage(key, sender instanceof Player ? (Player) sender : null));
    }
}
