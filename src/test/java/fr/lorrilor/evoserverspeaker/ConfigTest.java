/*
 * Boots the mod with a hand-written config and checks that its values change the startup broadcast
 * and the permission needed for commands.
 */
package fr.lorrilor.evoserverspeaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private static List<String> startup;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start("""
                [general]
                fake_player_name = "Annonce"
                chat_format = "[{name}] {message}"
                use_colors = false
                reload_permission_level = 9
                """);
        startup = TestServer.shown();
    }

    @Test
    void fileValuesReachTheBroadcast() {
        // The & code stays raw because use_colors is false.
        assertEquals(List.of("[chat] [Annonce] &aServeur LorriLor lancé avec succès !"), startup);
    }

    @Test
    void outOfRangePermissionLevelGoesBackToThree() {
        // Level 3 passes and level 2 fails, so the out-of-range 9 became 3; at 9 both would fail.
        TestServer.player(TestServer.server.connect("Op", 3), "evospeaker version");
        TestServer.player(TestServer.server.connect("Helper", 2), "evospeaker version");
        assertEquals(List.of("[to Op] §aEvoServerSpeaker v1.3.0 §7- NeoForge 1.21.1",
                "[to Helper] failure: Unknown command: evospeaker version"), TestServer.shown());
    }
}
