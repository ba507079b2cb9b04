package us.ellevex.GTranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatColourTest extends HostTest {

    @Test
    void stripsCodesWithoutPermissionAndRendersThemWithIt() throws Exception {
        start(true);
        // Only Ana is op, so only her messages keep their colour codes.
        run("join Ana en_us", "op Ana", "join Bruno en_us");

        // runRaw keeps § codes, so these lines show that Bruno's codes were removed, not just
        // hidden. "&#FF0000" renders as §x§F§F§0§0§0§0.
        assertEquals("[Ana] <Bruno> hi there grad\n[Bruno] <Bruno> hi there grad\n",
                runRaw("Bruno: &chi &#FF0000there {g:sunset}grad{/g}"));
        // Codes joined by a removal are removed too
        assertEquals("[Ana] <Bruno> hi there\n[Bruno] <Bruno> hi there\n", runRaw("Bruno: &&cchi {{g:sunset}g:ocean}there{/g}"));
        // The gradient runs from sunset's startColor on the first letter to its endColor on the last
        assertTrue(runRaw("Ana: &chi &#FF0000there {g:sunset}grad{/g}").contains(
                "[Bruno] <Ana> §chi §x§F§F§0§0§0§0there §f§x§f§f§5§f§6§dg§x§f§e§8§0§6§er§x§f§f§a§1§6§fa§x§f§f§c§3§7§1d\n"));
        // A tag inside an unclosed gradient is part of its text
        assertEquals("[Ana] <Ana> abc {g:ocean}def\n[Bruno] <Ana> abc {g:ocean}def\n", run("Ana: {g:sunset}abc {g:ocean}def"));
    }
}
