/*
 * Checks start-up in the console host. With PlaceholderAPI present, the plugin writes its data
 * files and opens the SQLite database, and its commands, chat handling and placeholders answer.
 * Without PlaceholderAPI, or with an unknown database type, it ends up disabled and logs the
 * reason.
 */
package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class EnableTest extends HostTest {

    @Test
    void enablesWithSqliteAndRegistersCommandsListenersAndPlaceholders() throws Exception {
        start(true);
        File dataFolder = new File(serverFolder, "plugins/GlobalTranslate");
        // The bundled config.yml is used unchanged, so finding playerLang.db shows that the sqlite
        // store was opened.
        for (String name : List.of("config.yml", "messages.yml", "translate.yml", "playerLang.db")) {
            assertTrue(new File(dataFolder, name).isFile(), name);
        }
        assertTrue(host.getPlugin().isEnabled());

        assertEquals("[Ana] Your gc language is now es.\n", run("join Ana en_us", "Ana: /setlang gc es"));
        assertEquals("[CONSOLE] GlobalTranslate reloaded.\n", run("/ct reload"));
        assertEquals("[Ana] [GC] Ana: [es] hola\n", run("Ana: /gc hola"));
        assertEquals("[Ana] <Ana> hi\n", run("Ana: &chi"));
        assertEquals("[CONSOLE] Glad to have you here!\n", run("papi Ana %translate_welcome%"));
    }

    @Test
    void disablesWithoutPlaceholderApiOrWithAnUnknownDatabaseType() throws Exception {
        start(false);
        assertFalse(host.getPlugin().isEnabled());
        assertTrue(logs.contains("No PlaceholderAPI found! Disabling the plugin..."));
        // The host does not dispatch commands of a disabled plugin, so /ct counts as unknown.
        assertEquals("[CONSOLE] Unknown command. Type \"/help\" for help.\n", run("/ct reload"));

        // The two leading spaces match the indented type line, which is how writeConfig finds a
        // nested key.
        writeConfig("  type", "nosuch");
        start(true);
        assertFalse(host.getPlugin().isEnabled());
        assertTrue(logs.contains("Invalid database type in config.yml. Please use 'sqlite' or 'mysql'."));
    }
}
