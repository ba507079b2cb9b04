/*
 * Checks the mysql store. Mia's /setlang choices and the mark that she has joined are written to
 * the playerLang table. After a restart they are read back, so no first-join welcome appears, and
 * both /gc and the placeholders use her stored languages. Her row is deleted after each test, so
 * the next run starts again from a first join.
 */
package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB server that the machine starts: 127.0.0.1:3306, root without a password,
 * database test.
 */
class MySQLStorageTest extends HostTest {
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * This is the same name-based UUID the host gives the player, so the query finds the row the
     * plugin wrote.
     */
    private static final String UUID_OF_MIA = UUID.nameUUIDFromBytes("OfflinePlayer:MysqlMia".getBytes(StandardCharsets.UTF_8)).toString();

    @Test
    void choicesAndTheJoinedMarkSurviveARestart() throws Exception {
        // The indentation in each key picks the nested type, host and database lines of
        // config.yml.
        writeConfig("  type", "mysql", "    host", "127.0.0.1", "    database", "test");
        start(true);
        run("join MysqlMia en_us", "MysqlMia: /setlang gc es", "MysqlMia: /setlang ph pt");
        // Twenty ticks pass first, which covers the one-second delay of the first-join welcome.
        tick(20);

        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             PreparedStatement select = connection.prepareStatement("SELECT gc, ph, hasJoined FROM playerLang WHERE playerUUID = ?")) {
            select.setString(1, UUID_OF_MIA);
            ResultSet row = select.executeQuery();
            row.next();
            assertEquals("es pt true", row.getString(1) + " " + row.getString(2) + " " + row.getBoolean(3));
            // There must be exactly one row for the UUID.
            assertEquals(false, row.next());
        }

        start(true);
        run("join MysqlMia en_us", "op MysqlMia");
        // No welcome within 40 ticks shows that hasJoined was read back from the database.
        assertEquals("", tick(40));
        assertEquals("[MysqlMia] [GC] MysqlMia: [es] hi\n[CONSOLE] Que bom ter você aqui!\n",
                run("MysqlMia: /gc hi", "papi MysqlMia %translate_welcome%"));
    }

    @AfterEach
    void deleteRows() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             PreparedStatement delete = connection.prepareStatement("DELETE FROM playerLang WHERE playerUUID = ?")) {
            delete.setString(1, UUID_OF_MIA);
            delete.executeUpdate();
        }
    }
}
