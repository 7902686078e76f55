package fr.lorrilor.evoserverspeaker;

import static fr.lorrilor.evoserverspeaker.TestServer.console;
import static fr.lorrilor.evoserverspeaker.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Discord stand-in on 127.0.0.1 keeps each POSTed body. */
class WebhookTest {
    /**
     * Static because the HTTP handler thread adds to it and the test thread polls it.
     */
    private static final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private static HttpServer discord;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is written into the config below.
        discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/hook", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 204 with -1: a reply with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        // The message holds quotes and a newline, escaped once for the Java text block and once
        // for TOML.
        TestServer.start("""
                [auto_messages]
                interval_seconds = 1
                messages = ["&eDites \\"bonjour\\"\\nà tous"]
                [discord_webhook]
                enabled = true
                url = "http://127.0.0.1:%d/hook"
                """.formatted(discord.getAddress().getPort()));
        // Only the auto job should post, so the others are turned off before the first tick.
        SpeakerConfig.EVENT_ENABLED.set(false);
        SpeakerConfig.CLEARLAG_ENABLED.set(false);
        SpeakerConfig.RESTART_ENABLED.set(false);
        // Posted at start: colour codes are removed and the type appears in bold brackets.
        assertEquals("POST {\"username\":\"EvoServerSpeaker\",\"content\":\"**[startup]** Serveur LorriLor lancé avec succès !\"}", next());
    }

    @AfterAll
    static void stop() {
        discord.stop(0);
    }

    private static String next() throws InterruptedException {
        // Waits up to 5 s; null if no body came.
        return posted.poll(5, TimeUnit.SECONDS);
    }

    @Test
    void broadcastsAndTestsArePostedPerType() throws Exception {
        TestServer.seconds(1);
        // The quotes and the newline come back JSON-escaped; the '&e' code is removed.
        assertEquals("POST {\"username\":\"EvoServerSpeaker\",\"content\":\"**[auto]** Dites \\\"bonjour\\\"\\nà tous\"}", next());
        // Auto broadcasts still reach chat but are no longer posted, so the next body must be the
        // test one.
        SpeakerConfig.WEBHOOK_AUTO.set(false);
        TestServer.seconds(1);
        console("evospeaker webhook test");
        assertEquals("POST {\"username\":\"EvoServerSpeaker\",\"content\":\"**[test]** Test webhook EvoServerSpeaker depuis Minecraft.\"}", next());
        shown();
        console("evospeaker webhook status");
        assertEquals(List.of("[to Server] §6[EvoServerSpeaker] Webhook enabled=true, url_configured=true"), shown());

        String url = SpeakerConfig.WEBHOOK_URL.get();
        // With a value that is not a URL, the broadcast must still reach chat.
        SpeakerConfig.WEBHOOK_URL.set("pas une url");
        SpeakerConfig.WEBHOOK_AUTO.set(true);
        TestServer.seconds(1);
        // The newline splits the chat line; only its first part is checked.
        assertEquals("[chat] <LorriLor> §eDites \"bonjour\"", shown().get(0));

        SpeakerConfig.WEBHOOK_URL.set(url);
        // Off: neither the auto message nor the test command posts within the second waited below.
        SpeakerConfig.WEBHOOK_ENABLED.set(false);
        TestServer.seconds(1);
        console("evospeaker webhook test");
        assertNull(posted.poll(1, TimeUnit.SECONDS));
    }
}
