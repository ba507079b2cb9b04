/*
 * Serves the /ct command: a sender with chattranslator.reload who gives exactly one argument,
 * reload in any case, has the plugin reread its configuration and then the integration reread its
 * translations, and is told so from messages.yml. The permission check comes first, so a sender
 * without it gets noPermission even for a wrong argument.
 */
package us.ellevex.GTranslate.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import us.ellevex.GTranslate.GlobalTranslate;
import us.ellevex.GTranslate.papi.GTranslateIntegration;
import us.ellevex.GTranslate.utils.MessageUtils;

/**
 * Handles /ct reload: rereads config.yml, messages.yml, the stored player data and translate.yml.
 */
public class CTCommand implements CommandExecutor {

    private final GlobalTranslate plugin;
    private final MessageUtils messageUtils;
    private final GTranslateIntegration gTranslateIntegration;

    public CTCommand(GlobalTranslate plugin, MessageUtils messageUtils, GTranslateIntegration gTranslateIntegration) {
        this.plugin = plugin;
        this.messageUtils = messageUtils;
        this.gTranslateIntegration = gTranslateIntegration;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("chattranslator.reload")) {
            messageUtils.sendMessage(sender, "noPermission");
            // Returning true here keeps Bukkit from sending the usage line after the refusal.
            return true;
        }
        // Anything but "reload" returns false, so Bukkit shows the command's usage
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        plugin.reloadConfiguration();
        gTranslateIntegration.reloadTranslations();
        messageUtils.sendMessage(sender, "configReloaded");
        return true;
    }
}
