/*
 * Makes one blocking HTTP POST per call, sending the key, text and target language as a
 * URL-encoded form, and reads the first entry of data.translations from the JSON answer. The
 * endpoint is looked up in the plugin's config on each call rather than kept, while the API key is
 * fixed when the object is built.
 */
package us.ellevex.GTranslate.utils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import us.ellevex.GTranslate.GlobalTranslate;

/**
 * Translates text through the Google Cloud Translation v2 REST API at the config's api-url.
 */
public class TranslationUtils {

    /**
     * Used only when config.yml has no api-url entry, since getString returns the default for a
     * missing path.
     */
    private static final String DEFAULT_API_URL = "https://translation.googleapis.com/language/translate/v2";

    private final String apiKey;
    private final GlobalTranslate plugin;

    public TranslationUtils(String apiKey, GlobalTranslate plugin) {
        this.apiKey = apiKey;
        this.plugin = plugin;
    }

    /**
     * The answer comes HTML-escaped; when the service fails or refuses, the original text comes back.
     */
    public String translateText(String text, String targetLanguage) {
        try {
            // Each value is encoded on its own, so an & or = in a chat message stays inside q
            // instead of starting a new field; for example a&b goes out as q=a%26b.
            String form = "key=" + URLEncoder.encode(apiKey, StandardCharsets.UTF_8)
                    + "&q=" + URLEncoder.encode(text, StandardCharsets.UTF_8)
                    + "&target=" + URLEncoder.encode(targetLanguage, StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(plugin.getConfig().getString("api-url", DEFAULT_API_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream finishes the body; the request is then sent by the time
            // getResponseCode is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }

            // Any status other than 200, such as the 403 for a request without a key, logs that
            // status and gives back the untranslated text.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                plugin.getLogger().warning("Translation refused with HTTP " + connection.getResponseCode());
                return text;
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject response = JsonParser.parseReader(reader).getAsJsonObject();
                return response.getAsJsonObject("data").getAsJsonArray("translations")
                        .get(0).getAsJsonObject().get("translatedText").getAsString();
            }
        } catch (Exception e) {
            // Connection errors and answers of another shape end here: a missing data object gives
            // null and then a NullPointerException, and an empty translations array makes get(0)
            // throw.
            plugin.getLogger().warning("Translation failed: " + e);
            return text;
        }
    }
}
