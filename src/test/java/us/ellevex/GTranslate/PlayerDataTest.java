/*
 * Tests player language data: /setlang choices, matched in any case and kept across a restart in
 * the default store, and its argument checks. Placeholders are filled in the ph choice or else the
 * client locale, and are left as they are when there is no text. The first-join welcome comes
 * once, after 20 ticks, and not at all when showWelcomeMessage is false.
 */
package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlayerDataTest extends HostTest {

    @Test
    void setLangStoresChoicesThatSurviveARestart() throws Exception {
        start(true);
        // GC ES is stored as gc and es, as the reply here and the [es] tag after the restart show.
        assertEquals("[Ana] Your gc language is now es.\n[Ana] Your ph language is now pt.\n",
                run("join Ana en_us", "Ana: /setlang GC ES", "Ana: /setlang ph pt"));

        start(true);
        run("join Ana en_us", "op Ana");
        assertEquals("[Ana] [GC] Ana: [es] hi\n", run("Ana: /gc hi"));
        // Ana's stored ph choice, pt, picks the text here even though her client locale is en_us.
        assertEquals("[CONSOLE] Que bom ter você aqui!\n", run("papi Ana %translate_welcome%"));
    }

    @Test
    void setLangRefusesBadArgumentsAndTheConsole() throws Exception {
        start(true);
        run("join Ana en_us");
        assertEquals("[Ana] Usage: /setlang <gc|ph> <language code>\n", run("Ana: /setlang gc"));
        assertEquals("[Ana] That language is not available for placeholders.\n", run("Ana: /setlang ph xx"));
        assertEquals("[Ana] The type must be gc or ph.\n", run("Ana: /setlang zz es"));
        assertEquals("[CONSOLE] Only players can use this command.\n", run("/setlang gc es"));
    }

    @Test
    void placeholdersUseThePhLanguageElseTheClientLocale() throws Exception {
        start(true);
        run("join Ana en_us", "Ana: /setlang ph pt", "join Bruno de_de", "join Chen fr_fr");
        assertEquals("[CONSOLE] Que bom ter você aqui! Seja gentil e divirta-se.\n",
                run("papi Ana %translate_welcome% %translate_rules%"));
        assertEquals("[CONSOLE] Schön, dass du da bist! %translate_nothing%\n",
                run("papi Bruno %translate_welcome% %translate_nothing%"));
        // Nothing is filled in for Chen's fr_fr locale, so the placeholder stays as typed.
        assertEquals("[CONSOLE] %translate_welcome%\n", run("papi Chen %translate_welcome%"));
    }

    @Test
    void welcomesAFirstJoinOnceAfterOneSecond() throws Exception {
        start(true);
        run("join Ana pt_br");
        // At 19 ticks nothing is shown. The 20th tick brings all three welcome lines, with the
        // middle one in Ana's pt_br locale.
        assertEquals("", tick(19));
        assertEquals("[Ana] Welcome to the server!\n[Ana] Que bom ter você aqui!\n"
                + "[Ana] Choose your chat language with /setlang gc <code>\n", tick(1));
        run("quit Ana", "join Ana pt_br");
        // A quit and a second join bring no second welcome.
        assertEquals("", tick(40));

        writeConfig("showWelcomeMessage", "false");
        start(true);
        run("join Ana pt_br", "join Bruno en_us");
        assertEquals("", tick(40));
        writeConfig();
        start(true);
        run("join Bruno en_us");
        // Bruno first joined while welcomes were off and still gets none once they are back on, so
        // that join was recorded all the same.
        assertEquals("", tick(40));
    }
}
