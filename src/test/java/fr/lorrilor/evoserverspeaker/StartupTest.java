/*
 * Boots with no config file and checks the single startup broadcast, and that the default server
 * config is then written under world/serverconfig.
 */
package fr.lorrilor.evoserverspeaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartupTest {
    @Test
    void startBroadcastsTheStartupMessageAndWritesTheMissingConfig() throws Exception {
        TestServer.start(null);
        assertEquals(List.of("[chat] <LorriLor> §aServeur LorriLor lancé avec succès !"), TestServer.shown());
        String written = Files.readString(TestServer.folder.resolve("world/serverconfig/evoserverspeaker-server.toml"));
        // The written text is the failure message, to show what came out.
        assertTrue(written.contains("[auto_messages]") && written.contains("interval_seconds = 600"), written);
    }
}
