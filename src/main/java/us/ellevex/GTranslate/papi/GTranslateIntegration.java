/*
 * Serves per-player translated text through a PlaceholderAPI expansion, reading the texts from
 * translate.yml in the plugin's data folder and first copying the bundled resource there if that
 * file is absent. The constructor runs setup, which builds the single TranslationManager and hands
 * it to the expansion before registering it. reloadTranslations reads the file again into that
 * same manager. On each request the expansion picks a language code from the player's "ph" setting
 * or client locale, and the manager looks up the text, fills in other placeholders and applies
 * colours and gradients.
 */
package us.ellevex.GTranslate.papi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

import us.ellevex.GTranslate.GlobalTranslate;
import us.ellevex.GTranslate.listeners.HexColorTranslator;

public class GTranslateIntegration {

    private final GlobalTranslate plugin;
    private TranslationManager translationManager;

    /**
     * This reuses the manager that the registered expansion already holds, so new texts are served
     * at once without registering again.
     */
    public void reloadTranslations() {
        File translateFile = new File(plugin.getDataFolder(), "translate.yml");
        translationManager.loadTranslations(translateFile);
    }

    public GTranslateIntegration(GlobalTranslate plugin) {
        this.plugin = plugin;
        setup();
    }

    private void setup() {
        File translateFile = new File(plugin.getDataFolder(), "translate.yml");
        if (!translateFile.exists()) {
            plugin.saveResource("translate.yml", false);
        }

        translationManager = new TranslationManager();
        translationManager.loadTranslations(translateFile);

        new TranslatePlaceholderExpansion(plugin, translationManager).register();
    }

    /**
     * Maps a placeholder identifier to a map from language code to text. For example, a YAML key
     * "welcome" with children "en" and "pt" becomes one entry holding two texts.
     */
    public static class TranslationManager {
        private HashMap<String, HashMap<String, String>> translations = new HashMap<>();

        public void loadTranslations(File file) {
            Yaml yaml = new Yaml();
            try (FileInputStream fis = new FileInputStream(file)) {
                Map<String, Object> translationMap = yaml.load(fis);
                // A new map is built on each load; if reading or parsing fails, the previous
                // translations stay in place (none at the first load).
                translations = new HashMap<>();
                // A file that is empty or only comments loads as null: no translations
                if (translationMap == null) {
                    return;
                }

                for (Map.Entry<String, Object> entry : translationMap.entrySet()) {
                    // A top-level entry whose value is not a mapping is skipped. Inside a mapping
                    // only string-to-string pairs are kept, so a line such as pt: 5, which the
                    // parser reads as a number, is dropped.
                    if (entry.getValue() instanceof Map<?, ?>) {
                        Map<?, ?> rawMap = (Map<?, ?>) entry.getValue();
                        HashMap<String, String> languageMap = new HashMap<>();

                        for (Map.Entry<?, ?> langEntry : rawMap.entrySet()) {
                            if (langEntry.getKey() instanceof String && langEntry.getValue() instanceof String) {
                                languageMap.put((String) langEntry.getKey(), (String) langEntry.getValue());
                            }
                        }
                        translations.put(entry.getKey(), languageMap);
                    }
                }

            } catch (IOException | YAMLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null when the identifier has no entry or has no text for the language.
         * Placeholders are filled before colouring, so colour codes that they insert are also
         * turned into colours.
         */
        public String getTranslation(String placeholder, String language, Player player) {
            HashMap<String, String> languageMap = translations.get(placeholder);
            if (languageMap != null) {
                String message = languageMap.get(language);
                if (message != null) {
                    // Processa placeholders PlaceholderAPI
                    message = PlaceholderAPI.setPlaceholders(player, message);

                    // Processa cores
                    message = HexColorTranslator.applyDefaultColors(message);
                    message = HexColorTranslator.applyRGBColors(message);
                    message = HexColorTranslator.applyGradientColors(message);
                }
                return message;
            }
            return null;
        }
    }

    public static class TranslatePlaceholderExpansion extends PlaceholderExpansion {

        private final GlobalTranslate plugin;
        private final TranslationManager translationManager;

        public TranslatePlaceholderExpansion(GlobalTranslate plugin, TranslationManager translationManager) {
            this.plugin = plugin;
            this.translationManager = translationManager;
        }

        @Override
        public String getIdentifier() {
            // With this identifier a placeholder is written %translate_<key>%, and <key> arrives
            // in onPlaceholderRequest as the identifier to look up.
            return "translate";
        }

        @Override
        public String getAuthor() {
            return plugin.getDescription().getAuthors().get(0);
        }

        @Override
        public String getVersion() {
            return plugin.getDescription().getVersion();
        }

        @Override
        public String onPlaceholderRequest(Player player, String identifier) {
            // Without a player there is no language to choose, so an empty string is returned
            // instead of a lookup.
            if (player == null || identifier == null) {
                return "";
            }

            // Obter o idioma configurado para o jogador
            UUID playerUUID = player.getUniqueId();
            String phLang = plugin.getPlayerPHLanguage(playerUUID);

            // Se o idioma do jogador não estiver configurado, use o idioma do cliente Minecraft
            if (phLang == null) {
                // Only the part before the first underscore is kept. A locale "pt_br" selects
                // "pt", and a locale without an underscore is used whole.
                phLang = player.getLocale().split("_")[0];
            }

            // Pegar a tradução para o placeholder e idioma
            return translationManager.getTranslation(identifier, phLang, player);
        }
    }
}
