package us.ellevex.GTranslate.listeners;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import us.ellevex.GTranslate.GlobalTranslate;

/**
 * Chat listener that strips colour and gradient markup from players without permission, then
 * renders what remains.
 */
public class HexColorTranslator implements Listener {
    private static Pattern pattern;
    private static Pattern gradientPattern;
    /**
     * Static fields are set by the constructor; the static apply methods rely on an instance
     * having been created first.
     */
    private static GlobalTranslate plugin;

    public HexColorTranslator(GlobalTranslate plugin) {
        HexColorTranslator.plugin = plugin;
        // Matches legacy codes such as &c or &l and hex codes written as &#RRGGBB.
        pattern = Pattern.compile("(&[a-fA-F0-9k-oK-OrR]|&#[a-fA-F0-9]{6})"); // Padrão para cores e formatações
        gradientPattern = Pattern.compile("\\{g:(.+?)\\}"); // Padrão para gradientes será capturado em applyGradientColors
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Obtém o jogador que enviou a mensagem
        Player player = event.getPlayer();

        // Verifica se o jogador possui a permissão para usar cores e gradientes no chat
        if (!player.hasPermission("chattranslator.usecolors")) {
            // Pega a mensagem original
            String message = event.getMessage();

            // Remove cores legadas não autorizadas (códigos hexadecimais e de cores padrão)
            message = removeUnauthorizedColors(message);

            // Remove gradientes não autorizados (blocos completos de gradiente)
            message = removeUnauthorizedGradients(message);

            // Atualiza a mensagem do evento após remover cores e gradientes não autorizados
            event.setMessage(message);
        }

        // Aplica cores e gradientes (independentemente da permissão, já tratado acima)
        String message = event.getMessage();

        message = applyDefaultColors(message);
        message = applyRGBColors(message);
        message = applyGradientColors(message);

        // Atualiza a mensagem do evento
        event.setMessage(message);
    }

    public static String removeUnauthorizedColors(String message) {
        // Uses the same codes as the pattern field, so anything this removes would otherwise have
        // been coloured. Repeats until nothing changes, as a removal can join a new code ("&&cc").
        String stripped = message.replaceAll("&[a-fA-F0-9k-oK-OrR]|&#[a-fA-F0-9]{6}", "");  // Remove códigos de cor de estilo &c e hexadecimais
        return stripped.equals(message) ? stripped : removeUnauthorizedColors(stripped);
    }

    // Colour codes are removed again with each pass, as removing a tag can join one ("&{g:x}c")
    public static String removeUnauthorizedGradients(String message) {
        String stripped = removeUnauthorizedColors(message.replaceAll("\\{g:(.+?)\\}|\\{/g\\}", ""));  // Remove blocos de gradiente e a marcação de final {/g}
        return stripped.equals(message) ? stripped : removeUnauthorizedGradients(stripped);
    }

    public static String applyDefaultColors(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static String applyRGBColors(String message) {
        Matcher matcher = pattern.matcher(message);
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            // Drops the leading '&', leaving either "#RRGGBB" or the single code character.
            String colorCode = matcher.group().substring(1);
            ChatColor chatColor;
            if (colorCode.startsWith("#")) {
                chatColor = ChatColor.of(colorCode);
            } else {
                chatColor = ChatColor.getByChar(colorCode.charAt(0));
            }
            matcher.appendReplacement(buffer, chatColor.toString());
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Replaces {g:name}text{/g} with per-character gradient colours taken from
     * gradients.<name>.startColor and endColor in the config.
     */
    public static String applyGradientColors(String message) {
        Matcher matcher = gradientPattern.matcher(message);
        StringBuffer buffer = new StringBuffer();
        int lastEnd = 0;

        // Tags whose name is not in the config are left in the text untouched; only their {/g}
        // markers are removed at the end.
        while (matcher.find()) {
            // A tag inside a gradient already drawn stays part of that gradient's text
            if (matcher.start() < lastEnd) {
                continue;
            }
            String gradientName = matcher.group(1);  // Captura o nome do gradiente

            // Verifica se o gradiente existe no config
            ConfigurationSection gradientsSection = plugin.getConfig().getConfigurationSection("gradients");
            if (gradientsSection != null && gradientsSection.contains(gradientName)) {
                ConfigurationSection gradientConfig = gradientsSection.getConfigurationSection(gradientName);
                String startColorHex = gradientConfig.getString("startColor");
                String endColorHex = gradientConfig.getString("endColor");

                int startTag = matcher.start();
                // Without a closing {/g}, the gradient runs to the end of the message.
                int endTag = message.length();

                if (message.substring(startTag).contains("{/g}")) {
                    endTag = message.indexOf("{/g}", startTag);
                }

                String innerText = message.substring(startTag, endTag)
                        .replace("{g:" + gradientName + "}", "");

                // Processa o gradiente para cada linha, sem quebras de linha automáticas
                String[] lines = innerText.split("\\n");  // Divide o texto por quebras de linha
                StringBuilder gradientBuilder = new StringBuilder();

                for (String line : lines) {
                    TextComponent gradientLine = createGradientComponent(line, startColorHex, endColorHex);
                    String gradientResult = gradientLine.toLegacyText();
                    gradientBuilder.append(gradientResult).append("\n");  // Adiciona manualmente a quebra de linha
                }

                // Adiciona o gradiente ao buffer evitando múltiplas quebras de linha
                buffer.append(message.substring(lastEnd, startTag));
                buffer.append(gradientBuilder.toString().trim());  // Remover a quebra de linha extra no final
                // Adding 4 skips the four characters of "{/g}"; the min keeps the index in range
                // when no closing tag exists.
                lastEnd = Math.min(endTag + 4, message.length());  // Pula a marcação {/g}, se existir
            }
        }

        buffer.append(message.substring(lastEnd));
        // Removes any leftover closing tags, including ones without a matching opening tag.
        return buffer.toString().replace("{/g}", "");  // Remove todas as ocorrências de {/g}
    }

    /**
     * Colours each character by linear interpolation between the two colours, which are decoded
     * with Color.decode, so "#FF0000" style values are expected.
     */
    private static TextComponent createGradientComponent(String text, String startColorHex, String endColorHex) {
        // Converte as cores de início e fim
        Color startColor = Color.decode(startColorHex);
        Color endColor = Color.decode(endColorHex);

        // Cria um TextComponent que irá conter o gradiente
        TextComponent component = new TextComponent();

        // Divide o texto em palavras preservando espaços e processa cada palavra separadamente
        String[] words = text.split("(?<= )"); // Mantém os espaços entre palavras
        int totalLength = 0;

        // Calcula o comprimento total do texto para a interpolação, considerando quebras de linha
        for (String word : words) {
            // The total counts characters without newlines so the last visible character gets
            // progress 1.0.
            totalLength += word.replaceAll("\\n", "").length();  // Ignora quebras de linha no cálculo do comprimento
        }

        int currentLength = 0;

        // Itera sobre as palavras para aplicar o gradiente
        for (String word : words) {
            // Verifica se a palavra contém uma quebra de linha e a trata separadamente
            if (word.contains("\n")) {
                TextComponent lineBreakComponent = new TextComponent("\n");
                component.addExtra(lineBreakComponent);  // Adiciona diretamente sem modificar a cor
                word = word.replaceAll("\\n", ""); // Remove a quebra de linha antes de processar a palavra
            }

            // Itera sobre cada caractere da palavra para aplicar o gradiente
            for (int i = 0; i < word.length(); i++) {
                char letter = word.charAt(i);

                // Calcula o progresso atual (0.0 a 1.0) dentro do texto
                // A single character has no span to cover and takes the start colour
                float progress = totalLength > 1 ? (float) currentLength / (totalLength - 1) : 0;

                // Calcula a interpolação de cores entre as cores de início e fim
                int red = (int) (startColor.getRed() * (1 - progress) + endColor.getRed() * progress);
                int green = (int) (startColor.getGreen() * (1 - progress) + endColor.getGreen() * progress);
                int blue = (int) (startColor.getBlue() * (1 - progress) + endColor.getBlue() * progress);

                // Cria uma nova cor RGB interpolada
                Color interpolatedColor = new Color(red, green, blue);

                // Converte a cor para ChatColor
                ChatColor chatColor = ChatColor.of(interpolatedColor);

                // Adiciona a letra ao componente de texto com a cor correspondente
                TextComponent letterComponent = new TextComponent(Character.toString(letter));
                letterComponent.setColor(chatColor);

                // Adiciona a letra ao componente de texto
                component.addExtra(letterComponent);

                // Atualiza o contador de caracteres
                currentLength++;
            }
        }

        return component;
    }
}
