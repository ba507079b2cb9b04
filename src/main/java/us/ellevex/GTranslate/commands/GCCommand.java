package us.ellevex.GTranslate.commands;

import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.ellevex.GTranslate.GlobalTranslate;
import us.ellevex.GTranslate.listeners.HexColorTranslator;
import us.ellevex.GTranslate.utils.MessageUtils;
import us.ellevex.GTranslate.utils.TranslationUtils;

/**
 * Handles /gc: broadcasts one message to every online player, translated separately into each
 * recipient's chosen language.
 */
public class GCCommand implements CommandExecutor {

    private GlobalTranslate plugin;

    /**
     * The translation and message helpers are accepted but not kept; only the plugin reference is
     * used.
     */
    public GCCommand(GlobalTranslate plugin, TranslationUtils translationUtils, MessageUtils messageUtils) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("gc")) {
            if (sender instanceof Player) {
                Player player = (Player) sender;
                UUID playerUUID = player.getUniqueId();

                // Check permission
                if (!player.hasPermission("chattranslator.use")) {
                    player.sendMessage(plugin.getMessage("noPermission", player)); // Send no permission message
                    return true;
                }

                if (args.length > 0) { // Check if message is provided
                    // Check if player has bypass permission
                    if (!player.hasPermission("chattranslator.bypasscooldown")) {
                        // Check cooldown
                        long currentTime = System.currentTimeMillis();
                        // The map holds the time a cooldown expires, not when it started, so an
                        // entry in the past means the player may send again.
                        if (plugin.getCooldowns().containsKey(playerUUID) && plugin.getCooldowns().get(playerUUID) > currentTime) {
                            player.sendMessage(plugin.getMessage("cooldownMessage", player)
                                    .replace("%cooldown%", String.valueOf(plugin.getCooldownSeconds())));
                            return true;
                        }
                        // Set cooldown only if player doesn't have bypass permission
                        plugin.getCooldowns().put(playerUUID, currentTime + plugin.getCooldownSeconds() * 1000);
                    }

                    // Arguments are rejoined with single spaces, so runs of spaces typed by the
                    // player collapse to one.
                    String message = String.join(" ", args); // Join message arguments
                    // Without the colour permission, markup is removed as in normal chat
                    if (!player.hasPermission("chattranslator.usecolors")) {
                        message = HexColorTranslator.removeUnauthorizedGradients(HexColorTranslator.removeUnauthorizedColors(message));
                    }

                    // Send the translated message
                    sendTranslatedMessage(player, message);

                } else {
                    player.sendMessage(plugin.getMessage("enterMessage", player)); // Send enter message if no message is provided
                }
            } else {
                sender.sendMessage(plugin.getMessage("playerOnly", null)); // Send player only message if not a player
            }
            return true;
        }
        // Returning false lets Bukkit show the command's usage text; every handled path returns
        // true instead.
        return false;
    }

    /**
     * Translation runs once per recipient, so a server with many online players makes one
     * translateText call per player for each /gc.
     */
    private void sendTranslatedMessage(Player sender, String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String targetLanguage = plugin.getPlayerLanguage(player.getUniqueId());
            String translatedMessage = plugin.translateText(message, targetLanguage);
            // Translated text may come back with HTML entities, which are decoded before being
            // placed in the chat format.
            translatedMessage = StringEscapeUtils.unescapeHtml4(translatedMessage);

            // Get the chat format from config.yml
            String chatFormat = plugin.getConfig().getString("chat-format");

            // Use the sender for PlaceholderAPI placeholders
            chatFormat = PlaceholderAPI.setPlaceholders(sender, chatFormat);

            // Replace other placeholders using the sender (player)
            chatFormat = chatFormat.replace("%player_displayname%", sender.getDisplayName());
            // The message is substituted after PlaceholderAPI runs, so placeholders typed by the
            // sender are not expanded.
            chatFormat = chatFormat.replace("%message%", translatedMessage);

            // Process color and gradients
            chatFormat = HexColorTranslator.applyDefaultColors(chatFormat);
            // Legacy & codes were already translated to section signs by the previous line, so
            // only &#RRGGBB hex codes are left for this pass to match.
            chatFormat = HexColorTranslator.applyRGBColors(chatFormat);
            chatFormat = HexColorTranslator.applyGradientColors(chatFormat);

            player.sendMessage(chatFormat);
        }
    }

}
