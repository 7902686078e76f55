/*
 * Checks the first-join greeting: a first login brings a chat welcome, a title, particles and
 * fireworks, and the UUID goes into a file under config/ that keeps later logins silent, even on a
 * new server over the same folder. SpeakerConfig entries are set directly and put back, since both
 * tests share them.
 */
package fr.lorrilor.evoserverspeaker;

import static fr.lorrilor.evoserverspeaker.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

class FirstJoinTest {
    private static Path record;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(null);
        record = TestServer.folder.resolve("config/evoserverspeaker-firstjoins.txt");
        // Small counts keep the output short: one particles line for 5, and two firework spawn
        // lines.
        SpeakerConfig.FIRST_JOIN_PARTICLE_COUNT.set(5);
        SpeakerConfig.FIRST_JOIN_FIREWORK_COUNT.set(2);
        shown();
    }

    /**
     * Ticks once after connecting so queued tasks and the tick event run before the output is
     * read.
     */
    private static List<String> login(String name) {
        TestServer.server.connect(name, 0);
        TestServer.server.tick();
        return shown();
    }

    @Test
    void firstLoginIsGreetedOnceAndRememberedAcrossRestarts() throws Exception {
        List<String> greeting = login("Alex");
        assertEquals(List.of("[chat] <LorriLor> §6Bienvenue §eAlex§6 sur §bLorriLor §6! Bonne aventure !",
                "[to Alex] ClientboundSetTitlesAnimationPacket[fadeIn=10, stay=70, fadeOut=20]",
                "[to Alex] ClientboundSetTitleTextPacket[text=§bBienvenue sur LorriLor]",
                "[to Alex] ClientboundSetSubtitleTextPacket[text=§eAmuse-toi bien, Alex !]",
                "[particles] happy_villager x5 at 0.5 65.0 0.5"), greeting.subList(0, 5));
        assertEquals(2, greeting.stream().filter(line -> line.startsWith("[spawn] FireworkRocketEntity")).count());
        // The same name always gives the same UUID, so this is Alex again, and the repeat login
        // prints nothing.
        String uuid = TestServer.server.connect("Alex", 0).getUUID().toString();
        TestServer.server.tick();
        assertEquals(List.of(), shown());
        // One line only: the repeat login added no second entry.
        assertEquals(List.of(uuid), Files.readAllLines(record));

        // A fresh server over the same folder, with the mod and its settings left as they were.
        TestServer.server = new MinecraftServer(TestServer.folder);
        TestServer.server.start();
        shown();
        assertEquals(List.of(), login("Alex"));
        SpeakerConfig.FIRST_JOIN_ONLY_ONCE.set(false);
        assertEquals("[chat] <LorriLor> §6Bienvenue §eAlex§6 sur §bLorriLor §6! Bonne aventure !", login("Alex").get(0));
        SpeakerConfig.FIRST_JOIN_ONLY_ONCE.set(true);
    }

    @Test
    void firstJoinTestGreetsTheCallerWithoutRecordingIt() throws Exception {
        // With the feature off, Dana's login greets and records nothing, so only the command can
        // greet her.
        SpeakerConfig.FIRST_JOIN_ENABLED.set(false);
        ServerPlayer player = TestServer.server.connect("Dana", 3);
        SpeakerConfig.FIRST_JOIN_ENABLED.set(true);
        TestServer.player(player, "evospeaker firstjoin test");
        assertEquals("[chat] <LorriLor> §6Bienvenue §eDana§6 sur §bLorriLor §6! Bonne aventure !", shown().get(0));
        // Holds whether the record file is absent or simply lacks Dana's UUID.
        assertFalse(Files.exists(record) && Files.readString(record).contains(player.getUUID().toString()));
    }
}
