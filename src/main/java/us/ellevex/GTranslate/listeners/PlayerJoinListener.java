package us.ellevex.GTranslate.listeners;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import us.ellevex.GTranslate.GlobalTranslate;

/**
 * Shows the configured welcome lines once, on a player's first join.
 */
public class PlayerJoinListener implements Listener {
    private final GlobalTranslate plugin;

    public PlayerJoinListener(GlobalTranslate plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Verificar se o jogador já entrou anteriormente
        if (!plugin.hasPlayerJoinedBefore(playerUUID)) {
            // Delay de 1 segundo antes de enviar a mensagem de boas-vindas
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The player may leave during the one second delay; then nothing is sent and the
                // player is not marked as joined, so the welcome is tried again on their next
                // join.
                if (player.isOnline()) { // Verificar se o jogador ainda está online após o delay

                    // Verificar se a mensagem de boas-vindas está habilitada no config.yml
                    boolean showWelcomeMessage = plugin.getConfig().getBoolean("showWelcomeMessage", true);
                    // The welcome message is shown by default when the setting is absent.
                    if (showWelcomeMessage) {
                        List<String> welcomeMessages = plugin.getMessages("welcomeMessage", player);
                        for (String message : welcomeMessages) {
                            player.sendMessage(message);
                        }
                    }

                    // Marcar que o jogador já entrou
                    plugin.setPlayerJoined(playerUUID);
                }
            }, 20L); // 20 ticks = 1 segundo
        }
    }

}
