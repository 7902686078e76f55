// Stand-in for the Minecraft/NeoForge dedicated server: loads the mod, starts the server in run/, then on
// one thread ticks every 50 ms and after each tick handles the next console line, if one has come:
//   join <name> [level]   a player connects (permission level 0 unless given)
//   <name>: <command>     that connected player runs the command
//   stop                  (or the end of standard input) the server stops
//   anything else         runs as a console command, with or without a leading '/'
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import fr.lorrilor.evoserverspeaker.EvoServerSpeaker;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;

public class Main {
    public static void main(String[] args) throws IOException, InterruptedException {
        Path folder = Files.createDirectories(Path.of("run"));
        MinecraftServer server = new MinecraftServer(folder);
        new EvoServerSpeaker(new ModContainer(folder.resolve("world").resolve("serverconfig")));
        server.start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.strip());
                }
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "console");
        console.setDaemon(true);
        console.start();

        Map<String, ServerPlayer> players = new HashMap<>();
        while (true) {
            Thread.sleep(50);
            server.tick();
            String line = lines.poll();
            if (line == null) continue;
            int colon = line.indexOf(": ");
            if (line.equals("stop")) {
                System.out.println("Stopping the server");
                return;
            } else if (line.startsWith("join ")) {
                String[] words = line.split(" +");
                players.put(words[1], server.connect(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0));
            } else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
                server.performCommand(players.get(line.substring(0, colon)).createCommandSourceStack(), line.substring(colon + 2));
            } else if (!line.isEmpty()) {
                server.performCommand(server.createCommandSourceStack(), line);
            }
        }
    }
}
