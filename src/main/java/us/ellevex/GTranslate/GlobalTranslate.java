package us.ellevex.GTranslate;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import us.ellevex.GTranslate.commands.CTCommand;
import us.ellevex.GTranslate.commands.GCCommand;
import us.ellevex.GTranslate.commands.SetLangCommand;
import us.ellevex.GTranslate.listeners.HexColorTranslator;
import us.ellevex.GTranslate.listeners.PlayerJoinListener;
import us.ellevex.GTranslate.papi.GTranslateIntegration;
import us.ellevex.GTranslate.utils.MessageUtils;
import us.ellevex.GTranslate.utils.TranslationUtils;

public class GlobalTranslate extends JavaPlugin implements Listener {

    private String apiKey; // Loaded from the config.yml
    private Map<UUID, Long> cooldowns;
    private Map<UUID, String> playerLanguages;
    private Map<UUID, Boolean> playerFirstJoin;
    private int cooldownSeconds;
    private FileConfiguration messagesConfig;
    private GTranslateIntegration gTranslateIntegration;
    private TranslationUtils translationUtils;
    private MessageUtils messageUtils;
    private Connection connection;  // Database connection
    private Map<UUID, String> playerPHLanguages;
    private YamlConfiguration translateConfig;
    private String databaseType;

    @Override
    public void onEnable() {
        // Check if PlaceholderAPI is available, if not, disable the plugin
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getLogger().warning("No PlaceholderAPI found! Disabling the plugin...");
            // Returning right after disabling keeps the rest of onEnable from registering commands
            // on a disabled plugin.
            getServer().getPluginManager().disablePlugin(this); // Disable the plugin
            return; // Stop further execution of onEnable()
        }
        // Save default config if it doesn't exist
        saveDefaultConfig();

        // Load the API key from the config.yml
        apiKey = getConfig().getString("api-key");

        // Register event listeners
        getServer().getPluginManager().registerEvents(this, this);
        // Created after the PlaceholderAPI check, so these maps stay null if the plugin was
        // disabled above.
        cooldowns = new HashMap<>();
        playerLanguages = new HashMap<>();
        playerFirstJoin = new HashMap<>(); // Initialize the playerFirstJoin map
        playerPHLanguages = new HashMap<>(); // Track PAPI language codes
        cooldownSeconds = getConfig().getInt("gc-cooldown-seconds", 5);

        // Save the default messages.yml if it doesn't exist
        saveResource("messages.yml", false);
        messagesConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));

        // Read the database type from config.yml
        databaseType = getConfig().getString("database.type");

        // Initialize database connection based on the selected type
        // A missing database.type gives null here, and this call then throws before the
        // invalid-type branch can disable the plugin.
        if (databaseType.equalsIgnoreCase("sqlite")) {
            // SQLite - file database (playerLang.db)
            try {
                // The database file lives in the plugin data folder, e.g.
                // plugins/<name>/playerLang.db.
                connection = DriverManager.getConnection("jdbc:sqlite:" + getDataFolder() + "/playerLang.db");
                try (Statement stmt = connection.createStatement()) {
                    stmt.execute("CREATE TABLE IF NOT EXISTS playerLang ("
                            + "playerUUID TEXT PRIMARY KEY, "
                            + "gc TEXT, "
                            + "ph TEXT, "
                            + "hasJoined BOOLEAN)");
                }
            } catch (SQLException e) {
                // Without its database the plugin cannot load or store languages, so it is disabled
                e.printStackTrace();
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        } else if (databaseType.equalsIgnoreCase("mysql")) {
            // MySQL - Load connection details from config
            String mysqlHost = getConfig().getString("database.mysql.host");
            int mysqlPort = getConfig().getInt("database.mysql.port");
            String mysqlDatabase = getConfig().getString("database.mysql.database");
            String mysqlUsername = getConfig().getString("database.mysql.username");
            String mysqlPassword = getConfig().getString("database.mysql.password");

            // Connect to MySQL database using configured credentials
            try {
                connection = DriverManager.getConnection("jdbc:mysql://" + mysqlHost + ":" + mysqlPort + "/" + mysqlDatabase, mysqlUsername, mysqlPassword);
                try (Statement stmt = connection.createStatement()) {
                    stmt.execute("CREATE TABLE IF NOT EXISTS playerLang ("
                            + "playerUUID VARCHAR(36) PRIMARY KEY, "
                            + "gc VARCHAR(10), "
                            + "ph VARCHAR(10), "
                            + "hasJoined BOOLEAN)");
                }
            } catch (SQLException e) {
                e.printStackTrace();
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        } else {
            getLogger().severe("Invalid database type in config.yml. Please use 'sqlite' or 'mysql'.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Load or save the translate.yml file
        File translateFile = new File(getDataFolder(), "translate.yml");
        // saveResource with false would only warn if the file existed; the check keeps edited
        // copies untouched.
        if (!translateFile.exists()) {
            saveResource("translate.yml", false);
        }
        translateConfig = YamlConfiguration.loadConfiguration(translateFile);

        // Initialize utility classes
        translationUtils = new TranslationUtils(apiKey, this);
        messageUtils = new MessageUtils(this);
        gTranslateIntegration = new GTranslateIntegration(this);

        // Load player language preferences from database
        loadPlayerDataFromDatabase();

        // Register the command handlers and events
        GCCommand gcCommand = new GCCommand(this, translationUtils, messageUtils);
        CTCommand ctCommand = new CTCommand(this, messageUtils, gTranslateIntegration);
        // Commands and listeners are registered last, after the caches are filled, so they never
        // see empty maps.
        SetLangCommand setLangCommand = new SetLangCommand(this);  // Create an instance of SetLangCommand

        // Set the command executors
        getCommand("gc").setExecutor(gcCommand);
        getCommand("ct").setExecutor(ctCommand);
        getCommand("setlang").setExecutor(setLangCommand);  // Register SetLangCommand

        // Register event listeners
        getServer().getPluginManager().registerEvents(new HexColorTranslator(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
    }

    /**
     * Replaces nothing by itself; callers clear the maps first. A malformed playerUUID throws
     * IllegalArgumentException out of this method, not SQLException.
     */
    private void loadPlayerDataFromDatabase() {
        // Load player language preferences for /gc and PAPI placeholders
        try (Statement stmt = connection.createStatement();
             ResultSet resultSet = stmt.executeQuery("SELECT * FROM playerLang")) {
            while (resultSet.next()) {
                UUID playerUUID = UUID.fromString(resultSet.getString("playerUUID"));
                String gcLang = resultSet.getString("gc");
                String phLang = resultSet.getString("ph");
                // getBoolean yields false when the column is SQL NULL, so rows created by the
                // language setters load as not yet joined.
                boolean hasJoined = resultSet.getBoolean("hasJoined");

                // Rows created only by the PAPI or join setters have a null gc; skipping it lets
                // getPlayerLanguage fall back to the client locale.
                if (gcLang != null) playerLanguages.put(playerUUID, gcLang);
                if (phLang != null) playerPHLanguages.put(playerUUID, phLang);
                playerFirstJoin.put(playerUUID, hasJoined);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Check if a language is available in the translate.yml file
    public boolean isLanguageAvailable(String language) {
        // A language counts as available if any top-level key has a child named after it, e.g. key
        // "welcome" with child "es".
        for (String key : translateConfig.getKeys(false)) {
            String lang = translateConfig.getString(key + "." + language);
            if (lang != null) {
                return true;
            }
        }
        return false;
    }

    // Get the cooldowns map
    public Map<UUID, Long> getCooldowns() {
        return cooldowns;
    }

    // Extract language code (first 2 characters of the locale)
    public String getPlayerLanguageCode(String locale) {
        // Assumes the locale has at least two characters, e.g. "en_us" gives "en"; a shorter
        // string throws StringIndexOutOfBoundsException.
        return locale.substring(0, 2);  // Extract the first two characters
    }

    // Delegates translation to TranslationUtils
    public String translateText(String text, String targetLanguage) {
        return translationUtils.translateText(text, targetLanguage);
    }

    // Get the cooldown time in seconds
    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    // Get the player's language
    public String getPlayerLanguage(UUID uuid) {
        // Offline players cannot report a locale, so they get "en" even if a stored /gc language
        // exists.
        Player player = getServer().getPlayer(uuid);
        if (player == null) {
            return "en";
        }

        String defaultLanguage = getPlayerLanguageCode(player.getLocale());  // Get default language from locale
        // A stored /gc choice overrides the client locale.
        return playerLanguages.getOrDefault(uuid, defaultLanguage);  // Return stored or default
    }

    // Method to set the player's language in the database
    public void setPlayerLanguage(UUID uuid, String language) {
        playerLanguages.put(uuid, language);
        String updateStatement = "UPDATE playerLang SET gc = ? WHERE playerUUID = ?";
        String insertStatement;

        // Check if we are using SQLite and adjust the SQL query accordingly
        if (databaseType.equalsIgnoreCase("sqlite")) {
            // Changes() reports rows modified by the UPDATE just run on this same connection, so
            // the insert happens only when no row for this UUID existed; the update must run first
            // for this to hold.
            insertStatement = "INSERT INTO playerLang (playerUUID, gc) SELECT ?, ? WHERE (SELECT Changes() = 0)";
        } else {
            // MySQL has no Changes(), so existence is checked directly; this form binds the UUID a
            // third time.
            insertStatement = "INSERT INTO playerLang (playerUUID, gc) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM playerLang WHERE playerUUID = ?)";
        }

        try (PreparedStatement update = connection.prepareStatement(updateStatement);
             PreparedStatement insert = connection.prepareStatement(insertStatement)) {

            // Try to update the existing record first
            update.setString(1, language);
            update.setString(2, uuid.toString());
            update.executeUpdate();

            // If no rows were updated, insert a new row
            insert.setString(1, uuid.toString());
            insert.setString(2, language);

            // Only set the third parameter if we are using MySQL
            if (databaseType.equalsIgnoreCase("mysql")) {
                // The SQLite form has only two placeholders, so setting a third there would fail;
                // the MySQL form needs all three.
                insert.setString(3, uuid.toString());
            }

            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Get PlaceholderAPI (PAPI) language for player
    public String getPlayerPHLanguage(UUID uuid) {
        // Returns null when no PAPI language was ever set; callers must handle that.
        return playerPHLanguages.get(uuid);
    }

    // Method to set the player's PAPI language in the database
    public void setPlayerPHLanguage(UUID uuid, String language) {
        playerPHLanguages.put(uuid, language);
        String updateStatement = "UPDATE playerLang SET ph = ? WHERE playerUUID = ?";
        String insertStatement;

        // Check if we are using SQLite and adjust the SQL query accordingly
        if (databaseType.equalsIgnoreCase("sqlite")) {
            // Relies on the preceding UPDATE being the last change on this connection; reordering
            // the two statements would insert a duplicate primary key.
            insertStatement = "INSERT INTO playerLang (playerUUID, ph) SELECT ?, ? WHERE (SELECT Changes() = 0)";
        } else {
            insertStatement = "INSERT INTO playerLang (playerUUID, ph) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM playerLang WHERE playerUUID = ?)";
        }

        try (PreparedStatement update = connection.prepareStatement(updateStatement);
             PreparedStatement insert = connection.prepareStatement(insertStatement)) {

            // Try to update the existing record first
            update.setString(1, language);
            update.setString(2, uuid.toString());
            update.executeUpdate();

            // If no rows were updated, insert a new row
            insert.setString(1, uuid.toString());
            insert.setString(2, language);

            // Only set the third parameter if we are using MySQL
            if (databaseType.equalsIgnoreCase("mysql")) {
                insert.setString(3, uuid.toString());
            }

            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Retrieve a message from messages.yml and apply placeholders and colors
    public String getMessage(String key, Player player) {
        // Falls back to the key itself when messages.yml lacks it, so missing entries show as
        // their key.
        String message = messagesConfig.getString(key, key);

        // Process PlaceholderAPI placeholders using the player
        String processedMessage = PlaceholderAPI.setPlaceholders(player, message);

        // Then process custom color codes like gradients, hex, and RGB
        processedMessage = HexColorTranslator.applyDefaultColors(HexColorTranslator.applyRGBColors(HexColorTranslator.applyGradientColors(processedMessage)));

        return processedMessage;
    }

    // Method to fetch a list of messages from messages.yml and apply PlaceholderAPI placeholders and colors
    public List<String> getMessages(String key, Player player) {
        // A missing key yields an empty list, so the result is empty too.
        List<String> messages = messagesConfig.getStringList(key);
        List<String> processedMessages = new ArrayList<>();

        for (String message : messages) {
            // Process PlaceholderAPI placeholders using the player
            String processedMessage = PlaceholderAPI.setPlaceholders(player, message);

            // Then process custom color codes like gradients, hex, and RGB
            processedMessage = HexColorTranslator.applyDefaultColors(HexColorTranslator.applyRGBColors(HexColorTranslator.applyGradientColors(processedMessage)));

            processedMessages.add(processedMessage);
        }

        return processedMessages;
    }

    // Method to check if the player has joined before
    public boolean hasPlayerJoinedBefore(UUID uuid) {
        // Unknown players count as not joined, which also covers players loaded before any join
        // row existed.
        return playerFirstJoin.getOrDefault(uuid, false);  // Returns false if player hasn't joined
    }

    // Method to set the player's first join status
    public void setPlayerJoined(UUID uuid) {
        playerFirstJoin.put(uuid, true);

        String updateStatement = "UPDATE playerLang SET hasJoined = ? WHERE playerUUID = ?";
        String insertStatement;

        if (databaseType.equalsIgnoreCase("sqlite")) {
            // Same upsert pattern as the language setters: a new row gets hasJoined true and
            // leaves gc and ph null.
            insertStatement = "INSERT INTO playerLang (playerUUID, hasJoined) SELECT ?, ? WHERE (SELECT Changes() = 0)";
        } else {
            insertStatement = "INSERT INTO playerLang (playerUUID, hasJoined) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM playerLang WHERE playerUUID = ?)";
        }

        try (PreparedStatement update = connection.prepareStatement(updateStatement);
             PreparedStatement insert = connection.prepareStatement(insertStatement)) {

            // Try to update the existing record first
            update.setBoolean(1, true);
            update.setString(2, uuid.toString());
            update.executeUpdate();

            // If no rows were updated, insert a new row
            insert.setString(1, uuid.toString());
            insert.setBoolean(2, true);

            // Only set the third parameter if we are using MySQL
            if (databaseType.equalsIgnoreCase("mysql")) {
                insert.setString(3, uuid.toString());
            }

            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Reload plugin configuration and messages
    public void reloadConfiguration() {
        // translate.yml and the database connection are not reloaded here; only config.yml and
        // messages.yml are reread.
        reloadConfig();
        messagesConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));
        apiKey = getConfig().getString("api-key");
        cooldownSeconds = getConfig().getInt("gc-cooldown-seconds", 5);
        translationUtils = new TranslationUtils(apiKey, this);

        // The maps are cleared before reloading so removed database rows do not linger in memory.
        playerLanguages.clear();
        playerPHLanguages.clear();
        playerFirstJoin.clear();
        loadPlayerDataFromDatabase();
    }

    // Close database connection on plugin disable
    @Override
    public void onDisable() {
        try {
            // Guards against a connection that never opened, e.g. when PlaceholderAPI was missing
            // and onEnable returned early.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
