/*
 * Tests /gc. The test translation server puts the target language before each text, so the [xx]
 * tag in every line shows which language that receiver got: their /setlang gc choice, or else the
 * first part of their client locale. The other tests cover refusals, and the fallback to the
 * original text when the service refuses or cannot be reached.
 */
package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GCCommandTest extends HostTest {

    @Test
    void eachPlayerReadsTheMessageInTheirOwnLanguage() throws Exception {
        start(true);
        run("join Ana en_us", "join Bruno pt_br", "join Chen de_de", "Chen: /setlang gc es");

        // runRaw keeps the § codes, so the format's colours are compared too.
        String shown = runRaw("Ana: /gc it's a test");
        assertEquals("[Ana] §7[§bGC§7] §fAna§7: §f[en] it's a test\n"
                + "[Bruno] §7[§bGC§7] §fAna§7: §f[pt] it's a test\n"
                + "[Chen] §7[§bGC§7] §fAna§7: §f[es] it's a test\n", shown);
        // Without the colour permission, /gc drops markup as chat does
        assertTrue(runRaw("Chen: /gc &chi {g:sunset}there{/g}").startsWith("[Ana] §7[§bGC§7] §fChen§7: §f[en] hi there\n"));
    }

    @Test
    void refusesWithoutWordsPermissionOrCooldownAndFromTheConsole() throws Exception {
        start(true);
        run("join Ana en_us", "join Bruno en_us", "perm Bruno chattranslator.bypasscooldown", "join Chen en_us",
                "perm Chen chattranslator.use false");

        assertEquals("[Ana] Please enter a message: /gc <message>\n", run("Ana: /gc"));
        run("Ana: /gc one");
        // Sent right after the first message, this one falls inside the cooldown; Bruno, who has
        // the bypass permission, is not stopped.
        assertEquals("[Ana] Please wait 5 seconds between /gc messages.\n", run("Ana: /gc two"));
        run("Bruno: /gc one");
        assertTrue(run("Bruno: /gc two").contains("[Ana] [GC] Bruno: [en] two"));
        assertEquals("[Chen] You don't have permission to do that.\n", run("Chen: /gc hi"));
        assertEquals("[CONSOLE] Only players can use this command.\n", run("/gc hi"));
    }

    @Test
    void givesTheOriginalTextWhenTheServiceRefusesOrFails() throws Exception {
        // An empty key makes the test server answer 403, so TranslationUtils returns the text
        // unchanged.
        writeConfig("api-key", "\"\"");
        start(true);
        run("join Ana en_us", "op Ana");

        // The reply has no [en] tag and the < and > are not escaped, which shows the original text
        // was used.
        assertEquals("[Ana] [GC] Ana: it's <ok>\n", run("Ana: /gc it's <ok>"));
        assertTrue(logs.contains("Translation refused with HTTP 403"));
        // With the server stopped the connection is refused, so the catch branch logs a
        // ConnectException and returns the text.
        translator.stop(0);
        assertEquals("[Ana] [GC] Ana: still here\n", run("Ana: /gc still here"));
        assertTrue(logs.stream().anyMatch(log -> log.startsWith("Translation failed: java.net.ConnectException")));
    }
}
