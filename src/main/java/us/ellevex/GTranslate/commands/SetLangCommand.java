/*
 * Handles a player's request to set one of two stored languages: the first argument picks the kind
 * ("gc" or "ph") and the second gives the language code, and both are lowercased before use. A
 * "ph" code must pass plugin.isLanguageAvailable before it is stored, while a "gc" code is stored
 * as given. A sender that is not a player, a wrong argument count or an unknown kind each get a
 * configured message and change nothing.
 */
package us.ellevex.GTranslate.commands;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.ellevex.GTranslate.GlobalTranslate;

public class SetLangCommand implements CommandExecutor {

    private GlobalTranslate plugin;

    public SetLangCommand(GlobalTranslate plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("playerOnly", null));
            return true;
        }

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        // Exactly two arguments are needed, and every rejected case still returns true, so the
        // server adds no usage line of its own.
        if (args.length != 2) {
            player.sendMessage(plugin.getMessage("incorrectUsage", player));
            return true;
        }

        String type = args[0].toLowerCase();
        String languageCode = args[1].toLowerCase();

        if ("gc".equals(type)) {
            plugin.setPlayerLanguage(playerUUID, languageCode);
        } else if ("ph".equals(type)) {
            if (!plugin.isLanguageAvailable(languageCode)) {
                player.sendMessage(plugin.getMessage("languageNotAvailable", player));
                return true;
            }
            plugin.setPlayerPHLanguage(playerUUID, languageCode);
        } else {
            player.sendMessage(plugin.getMessage("invalidType", player));
            return true;
        }

        // Obtenha a mensagem 'languageSet' e substitua os placeholders
        String languageSetMessage = plugin.getMessage("languageSet", player);
        // The confirmation shows the lowercased values, so arguments "PH PT" report type "ph" and
        // language "pt".
        languageSetMessage = languageSetMessage.replace("%language%", languageCode).replace("%type%", type);
        player.sendMessage(languageSetMessage);
        return true;
    }
}
