package fr.lorrilor.evoserverspeaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;

/**
 * The mod loaded by the stand-in server in a new folder, as the dedicated server loads it. Once per test
 * class: NeoForge.EVENT_BUS and SpeakerConfig are static, and surefire gives each class its own JVM.
 */
final class TestServer {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static Path folder;
    static MinecraftServer server;

    /** config: the content of evoserverspeaker-server.toml, or null for no file. */
    static void start(String config) throws IOException {
        // A new folder each time, so no first-join record or written config carries over.
        folder = Files.createTempDirectory("evoserverspeaker");
        Path configFolder = Files.createDirectories(folder.resolve("world").resolve("serverconfig"));
        if (config != null) Files.writeString(configFolder.resolve("evoserverspeaker-server.toml"), config);
        // Everything printed, chat included, is caught here; autoflush leaves nothing waiting in
        // the stream.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        // Built before start() so its listeners are on the bus when the commands event and
        // ServerStartedEvent are posted.
        new EvoServerSpeaker(new ModContainer(configFolder));
        server = new MinecraftServer(folder);
        server.start();
    }

    /** The lines the server has shown since the last call. */
    static List<String> shown() {
        List<String> lines = OUT.toString(StandardCharsets.UTF_8).lines().toList();
        // Reset after reading, so each call returns only the new lines.
        OUT.reset();
        return lines;
    }

    static void seconds(int seconds) {
        // 20 ticks per second: seconds(2) runs 40 ticks.
        for (int i = 0; i < seconds * 20; i++) server.tick();
    }

    static void console(String command) {
        server.performCommand(server.createCommandSourceStack(), command);
    }

    static void player(ServerPlayer player, String command) {
        server.performCommand(player.createCommandSourceStack(), command);
    }
}
