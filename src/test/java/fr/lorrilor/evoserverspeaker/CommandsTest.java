/*
 * Runs the evospeaker commands as the console (level 4) or as a level-0 player and compares the
 * printed lines: [chat] for broadcasts, [to name] for replies to the caller. With no config file,
 * every expected text is a built-in default.
 */
package fr.lorrilor.evoserverspeaker;

import static fr.lorrilor.evoserverspeaker.TestServer.console;
import static fr.lorrilor.evoserverspeaker.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start(null);
        // Drops the startup broadcast so the first test sees only its own output.
        shown();
    }

    @Test
    void consoleCommandsBroadcastUnderTheSpeakerName() {
        // The & code comes out as §a, so say translates colour codes before broadcasting.
        console("evospeaker say Salut &atout le monde");
        // The leading slash is stripped by performCommand before dispatch.
        console("/evospeaker send rules");
        console("evospeaker test restart");
        assertEquals(List.of("[chat] <LorriLor> Salut §atout le monde",
                "[chat] <LorriLor> §cMerci de respecter les règles du serveur LorriLor.",
                "[chat] <LorriLor> §cRedémarrage serveur dans §e5 minute(s)§c. Pensez à vous mettre en sécurité !"), shown());
    }

    @Test
    void helpInfoAndVersionAnswerTheCaller() {
        console("evospeaker");
        List<String> help = shown();
        // The header checked below plus eight more help lines, all sent only to the caller, never
        // to chat.
        assertEquals(9, help.size());
        assertEquals("[to Server] §6===== EvoServerSpeaker =====", help.get(0));
        console("evospeaker info");
        console("evospeaker version");
        assertEquals(List.of("[to Server] §6[EvoServerSpeaker] §7enabled=true, auto=true, restart=true, clearlag=true, event=true, firstJoin=true, webhook=false",
                "[to Server] §7Nom affiché: §fLorriLor §7| Format: §f<{name}> {message}",
                "[to Server] §aEvoServerSpeaker v1.3.0 §7- NeoForge 1.21.1"), shown());
    }

    @Test
    void refusedCommandsBroadcastNothing() {
        // At level 0 a permission requirement fails, so the line is reported as unknown rather
        // than refused.
        TestServer.player(TestServer.server.connect("Bob", 0), "evospeaker say coucou");
        // say without text ends on a node with no command of its own, hence Incomplete.
        console("evospeaker say");
        console("evospeaker firstjoin test");
        assertEquals(List.of("[to Bob] failure: Unknown command: evospeaker say coucou",
                "[to Server] failure: Incomplete command: evospeaker say",
                "[to Server] failure: Commande à lancer en jeu pour tester sur toi."), shown());
    }
}
