/*
 * Tests /ct reload: changes written to messages.yml and translate.yml on disk are used after a
 * reload, whether a player or the console runs it, and a translate.yml with no entries leaves
 * placeholders unfilled. A second test covers the refusal without permission and the usage line
 * for other arguments.
 */
package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ReloadTest extends HostTest {

    @Test
    void reloadRereadsMessagesAndTranslations() throws Exception {
        start(true);
        // Op gives Ana chattranslator.reload, whose default in plugin.yml is taken as op.
        run("join Ana en_us", "op Ana");
        Path data = new File(serverFolder, "plugins/GlobalTranslate").toPath();
        Files.writeString(data.resolve("messages.yml"), Files.readString(data.resolve("messages.yml"))
                .replace("Your %type% language is now", "Language (%type%) set to"));
        Files.writeString(data.resolve("translate.yml"), Files.readString(data.resolve("translate.yml"))
                .replace("Glad to have you here!", "Welcome aboard!"));

        assertEquals("[Ana] GlobalTranslate reloaded.\n", run("Ana: /ct reload"));
        assertEquals("[Ana] Language (gc) set to es.\n", run("Ana: /setlang gc es"));
        assertEquals("[CONSOLE] GlobalTranslate reloaded.\n[CONSOLE] Welcome aboard!\n",
                run("/ct reload", "papi Ana %translate_welcome%"));
        // A translate.yml of comments alone holds no translations
        Files.writeString(data.resolve("translate.yml"), "# none yet\n");
        assertEquals("[CONSOLE] GlobalTranslate reloaded.\n[CONSOLE] %translate_welcome%\n",
                run("/ct reload", "papi Ana %translate_welcome%"));
    }

    @Test
    void refusesWithoutPermissionAndShowsUsageForOtherArguments() throws Exception {
        start(true);
        run("join Ana en_us");
        assertEquals("[Ana] You don't have permission to do that.\n", run("Ana: /ct reload"));
        // The console has every permission, so the unknown argument reaches the usage line from
        // plugin.yml.
        assertEquals("[CONSOLE] /ct reload\n", run("/ct nonsense"));
    }
}
