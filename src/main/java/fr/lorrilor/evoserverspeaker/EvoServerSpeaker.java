/*
 * Runs server-wide chat announcements under a configured display name: rotating automatic and
 * event messages, restart warnings tied to wall-clock times, a repeating clear-lag countdown,
 * first-join greetings, manual countdowns and an admin command tree. The constructor registers the
 * server config and four event listeners. Each server tick feeds onServerTick, which steps the
 * per-second handlers in a fixed order, and each handler keeps its own counters and dedup sets in
 * instance fields. Every announcement goes through broadcast, which applies colour codes, sends
 * the line to all players and, when shouldWebhook allows, posts a plain-text copy to a Discord
 * webhook through sendDiscord. First-join UUIDs live in a set that is reloaded from a text file at
 * server start and rewritten on each recorded login.
 */
package fr.lorrilor.evoserverspeaker;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The mod loader builds this class for the MODID and passes in the ModContainer used by the
 * constructor.
 */
@Mod(EvoServerSpeaker.MODID)
public class EvoServerSpeaker {
    public static final String MODID = "evoserverspeaker";
    /**
     * Reported only by the version subcommand.
     */
    public static final String VERSION = "1.3.0";

    /**
     * Counts server ticks between per-second steps and is reset to 0 whenever it reaches 20.
     */
    private int tickCounter = 0;
    /**
     * Rotation cursors for sequential mode; they only grow, and the list size modulo picks the
     * entry, so editing the list keeps the rotation going from index mod the new size.
     */
    private int autoIndex = 0;
    private int eventIndex = 0;
    /**
     * Seconds since the last automatic or event message; each advances only while its feature is
     * enabled.
     */
    private int autoSeconds = 0;
    private int eventSeconds = 0;

    /**
     * Position in the current clear-lag cycle, running from 1 up to the interval and then back to
     * 0.
     */
    private int clearlagSeconds = 0;
    private final Random random = new Random();

    /**
     * Holds keys shaped like date:restart:HH:mm:minutes or date:restart:HH:mm:now; Set.add
     * returning false for an existing key is what stops a warning from being sent twice.
     */
    private final Set<String> sentRestartWarnings = new HashSet<>();
    /**
     * Emptied at the end of each clear-lag cycle.
     */
    private final Set<String> sentClearlagWarnings = new HashSet<>();
    /**
     * Player UUID strings, mirrored to firstJoinFile as one UUID per line.
     */
    private final Set<String> knownFirstJoins = new HashSet<>();
    /**
     * One client shared by every webhook post; requests are sent asynchronously.
     */
    private final HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * -1 means no manual countdown is running; otherwise this holds the seconds left, counted down
     * to 0 once per handler step.
     */
    private int manualClearlagRemaining = -1;
    /**
     * Same convention as the clear-lag countdown, counted in seconds even though restart warnings
     * are configured in minutes.
     */
    private int manualRestartRemaining = -1;

    /**
     * Stays null until the server has started, and both load and save do nothing while it is null.
     */
    private Path firstJoinFile;

    /**
     * Config values are read through get() at every use, so each handler sees the current config
     * rather than a copy taken here.
     */
    public EvoServerSpeaker(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, SpeakerConfig.SPEC, "evoserverspeaker-server.toml");

        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onCommandsRegister);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);
    }

    /**
     * Resolves the first-join file under the server's config folder and reloads the set from it.
     * The startup message uses the type startup, so it reaches the webhook only when the commands
     * toggle is on.
     */
    private void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        firstJoinFile = server.getServerDirectory().resolve("config").resolve("evoserverspeaker-firstjoins.txt");
        loadFirstJoins();

        if (SpeakerConfig.GENERAL_ENABLED.get() && SpeakerConfig.SEND_STARTUP_MESSAGE.get()) {
            broadcast(server, SpeakerConfig.STARTUP_MESSAGE.get(), "startup");
        }
    }

    /**
     * With only-once off, a known player is greeted again on every login, yet the UUID is still
     * recorded. The greeting is queued with server.execute, so it runs as a later task on the
     * server thread, after this listener returns.
     */
    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!SpeakerConfig.GENERAL_ENABLED.get() || !SpeakerConfig.FIRST_JOIN_ENABLED.get()) return;

        String uuid = player.getUUID().toString();
        boolean isKnown = knownFirstJoins.contains(uuid);

        if (SpeakerConfig.FIRST_JOIN_ONLY_ONCE.get() && isKnown) return;

        // The player is recorded and the file rewritten before the greeting runs, so a player
        // counts as known even if the greeting itself fails.
        knownFirstJoins.add(uuid);
        saveFirstJoins();

        player.server.execute(() -> runFirstJoin(player));
    }

    /**
     * Replaces {player} in the chat line, the title and the subtitle, then sends effects at the
     * player's position. testFirstJoin calls this directly, which skips the enabled checks and the
     * known-player set.
     */
    private void runFirstJoin(ServerPlayer player) {
        String playerName = player.getGameProfile().getName();
        String msg = SpeakerConfig.FIRST_JOIN_MESSAGE.get().replace("{player}", playerName);
        broadcast(player.server, msg, "first_join");

        if (SpeakerConfig.FIRST_JOIN_TITLE_ENABLED.get()) {
            Component title = Component.literal(color(SpeakerConfig.FIRST_JOIN_TITLE.get().replace("{player}", playerName)));
            Component subtitle = Component.literal(color(SpeakerConfig.FIRST_JOIN_SUBTITLE.get().replace("{player}", playerName)));

            // Times are in ticks: 10 fade-in, 70 stay and 20 fade-out, which at 20 ticks per
            // second is 0.5 s, 3.5 s and 1 s. The timing packet is sent before the text.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        }

        // Particles and entity spawning need the server-side level, so nothing is spawned when the
        // level is of another type.
        if (player.level() instanceof ServerLevel level) {
            if (SpeakerConfig.FIRST_JOIN_PARTICLES.get()) {
                // The burst is centred one block above the player's feet, with spreads of 1.2, 1.0
                // and 1.2 blocks and a speed of 0.05. The count comes straight from config.
                level.sendParticles(
                        ParticleTypes.HAPPY_VILLAGER,
                        player.getX(), player.getY() + 1.0, player.getZ(),
                        SpeakerConfig.FIRST_JOIN_PARTICLE_COUNT.get(),
                        1.2, 1.0, 1.2,
                        0.05
                );
            }

            if (SpeakerConfig.FIRST_JOIN_FIREWORKS.get()) {
                int count = SpeakerConfig.FIRST_JOIN_FIREWORK_COUNT.get();
                for (int i = 0; i < count; i++) {
                    // Each rocket is offset at random within [-1, 1) blocks on X and Z and 0.2
                    // above the feet, and is built from an unmodified firework rocket stack.
                    FireworkRocketEntity fw = new FireworkRocketEntity(
                            level,
                            player.getX() + random.nextDouble() * 2.0 - 1.0,
                            player.getY() + 0.2,
                            player.getZ() + random.nextDouble() * 2.0 - 1.0,
                            new ItemStack(Items.FIREWORK_ROCKET)
                    );
                    level.addFreshEntity(fw);
                }
            }
        }
    }

    /**
     * The null-server and master-switch checks come before the tick count, so tickCounter freezes
     * while the mod is disabled and resumes from the same value afterwards.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null || !SpeakerConfig.GENERAL_ENABLED.get()) return;

        // Handlers below count in seconds: run them once every 20 ticks
        tickCounter++;
        // A step happens every 20 ticks rather than every wall-clock second, so when the server
        // lags the counted seconds stretch. The restart handler reads the wall clock instead and
        // is only sampled at this rate.
        if (tickCounter < 20) return;
        tickCounter = 0;

        // The order matters only where handlers share output: within one step, automatic and event
        // lines come before restart and clear-lag lines.
        handleAutoMessages(server);
        handleEventMessages(server);
        handleRestartMessages(server);
        handleClearLagMessages(server);
        handleManualCountdowns(server);
    }

    /**
     * Math.max turns an interval of 0 or less into 1, which means a message every step. Example:
     * interval 300 sends on the 300th enabled step, then counting starts again from 0.
     */
    private void handleAutoMessages(MinecraftServer server) {
        if (!SpeakerConfig.AUTO_ENABLED.get()) return;

        autoSeconds++;
        if (autoSeconds < Math.max(1, SpeakerConfig.AUTO_INTERVAL_SECONDS.get())) return;
        autoSeconds = 0;

        List<? extends String> messages = SpeakerConfig.AUTO_MESSAGES.get();
        // The counter has already been reset, so an empty list stays silent for a whole further
        // interval rather than being checked every step.
        if (messages.isEmpty()) return;

        // Random mode can pick the same entry twice in a row. Sequential mode with three entries
        // a, b and c gives a, b, c, a as autoIndex goes 0, 1, 2, 3.
        String message = SpeakerConfig.AUTO_RANDOM.get()
                ? messages.get(random.nextInt(messages.size()))
                : messages.get((autoIndex++) % messages.size());

        broadcast(server, message, "auto");
    }

    /**
     * Mirrors the automatic messages, with its own counter, index and random toggle.
     */
    private void handleEventMessages(MinecraftServer server) {
        if (!SpeakerConfig.EVENT_ENABLED.get()) return;

        eventSeconds++;
        if (eventSeconds < Math.max(1, SpeakerConfig.EVENT_INTERVAL_SECONDS.get())) return;
        eventSeconds = 0;

        List<? extends String> messages = SpeakerConfig.EVENT_MESSAGES.get();
        if (messages.isEmpty()) return;

        String message = SpeakerConfig.EVENT_RANDOM.get()
                ? messages.get(random.nextInt(messages.size()))
                : messages.get((eventIndex++) % messages.size());

        broadcast(server, message, "event");
    }

    /**
     * Each configured time is treated as a daily restart in the configured zone, and entries that
     * fail to parse are skipped silently.
     */
    private void handleRestartMessages(MinecraftServer server) {
        if (!SpeakerConfig.RESTART_ENABLED.get()) return;

        ZoneId zone = getZoneId();
        LocalDateTime now = LocalDateTime.now(zone);
        LocalDate today = now.toLocalDate();
        // HH needs two-digit hours, so 06:00 parses but 6:00 is skipped.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("HH:mm");

        for (String timeText : SpeakerConfig.RESTART_TIMES.get()) {
            LocalTime restartTime;
            try {
                restartTime = LocalTime.parse(timeText, fmt);
            } catch (DateTimeParseException ignored) {
                continue;
            }

            LocalDateTime restart = LocalDateTime.of(today, restartTime);
            // A restart time stays on today for up to 2 seconds after it passes, so the now window
            // below can still match. Only after that does it move to tomorrow.
            if (restart.isBefore(now.minusSeconds(2))) {
                restart = restart.plusDays(1);
            }

            // getSeconds rounds toward negative infinity. Example: at 05:55:00.3 with a 06:00
            // restart, 299.7 s remain and secondsLeft is 299.
            long secondsLeft = Duration.between(now, restart).getSeconds();

            for (Integer warnMin : SpeakerConfig.RESTART_WARNINGS_MINUTES.get()) {
                long warnSeconds = warnMin * 60L;
                String key = today + ":restart:" + timeText + ":" + warnMin;
                // The window (warnSeconds - 2, warnSeconds] spans two whole seconds, so a step
                // that runs a little late still lands in it, and the key keeps it to one
                // broadcast. Example: 5 minutes gives 300 s and fires when secondsLeft is 300 or
                // 299.
                if (secondsLeft <= warnSeconds && secondsLeft > warnSeconds - 2 && sentRestartWarnings.add(key)) {
                    broadcast(server, SpeakerConfig.RESTART_WARNING_MESSAGE.get().replace("{time}", String.valueOf(warnMin)), "restart");
                }
            }

            String nowKey = today + ":restart:" + timeText + ":now";
            // Fires when secondsLeft is 0 or -1, the same two-second width as the warnings.
            if (secondsLeft <= 0 && secondsLeft > -2 && sentRestartWarnings.add(nowKey)) {
                broadcast(server, SpeakerConfig.RESTART_NOW_MESSAGE.get(), "restart");
            }
        }

        // LocalDate.toString is ISO yyyy-MM-dd, the prefix every key starts with, so keys from
        // earlier dates are pruned and the set does not grow across days.
        sentRestartWarnings.removeIf(key -> !key.startsWith(today.toString()));
    }

    /**
     * Only broadcasts announcements for a repeating cycle. Example: interval 600 with warnings 60
     * and 10 sends warnings at steps 540 and 590 and the done message at 600, then the cycle
     * restarts.
     */
    private void handleClearLagMessages(MinecraftServer server) {
        if (!SpeakerConfig.CLEARLAG_ENABLED.get()) return;

        int interval = Math.max(1, SpeakerConfig.CLEARLAG_INTERVAL_SECONDS.get());
        clearlagSeconds++;
        int remaining = interval - clearlagSeconds;

        for (Integer warning : SpeakerConfig.CLEARLAG_WARNINGS_SECONDS.get()) {
            String key = "clearlag:" + clearlagSeconds + ":" + warning;
            // The Integer warning is unboxed for the comparison, so this is a numeric match. A
            // warning equal to or above the interval never matches, because remaining only runs
            // from interval - 1 down to 0.
            if (remaining == warning && sentClearlagWarnings.add(key)) {
                broadcast(server, SpeakerConfig.CLEARLAG_WARNING_MESSAGE.get().replace("{time}", String.valueOf(warning)), "clearlag");
            }
        }

        // Resetting to 0 here makes the next step count 1, so each cycle lasts exactly interval
        // steps.
        if (clearlagSeconds >= interval) {
            clearlagSeconds = 0;
            sentClearlagWarnings.clear();

            if (SpeakerConfig.CLEARLAG_DONE_MESSAGE_ENABLED.get()) {
                broadcast(server, SpeakerConfig.CLEARLAG_DONE_MESSAGE.get(), "clearlag");
            }
        }
    }

    /**
     * Both countdowns step once per second, announce and then decrement, so a countdown that
     * starts at N lasts N + 1 steps. Clear-lag example: warnings 60, 30 and 10 start at 60,
     * announce at 60, 30 and 10, and send the done message at 0.
     */
    private void handleManualCountdowns(MinecraftServer server) {
        if (manualClearlagRemaining >= 0) {
            // The int is boxed for contains, which matches by value against the configured
            // Integers.
            if (SpeakerConfig.CLEARLAG_WARNINGS_SECONDS.get().contains(manualClearlagRemaining)) {
                broadcast(server, SpeakerConfig.CLEARLAG_WARNING_MESSAGE.get().replace("{time}", String.valueOf(manualClearlagRemaining)), "clearlag");
            }
            if (manualClearlagRemaining == 0) {
                if (SpeakerConfig.CLEARLAG_DONE_MESSAGE_ENABLED.get()) {
                    broadcast(server, SpeakerConfig.CLEARLAG_DONE_MESSAGE.get(), "clearlag");
                }
                manualClearlagRemaining = -1;
            } else {
                manualClearlagRemaining--;
            }
        }

        if (manualRestartRemaining >= 0) {
            int minutes = manualRestartRemaining / 60;
            // Restart warnings are only checked on exact minute boundaries. Example: warnings 5
            // and 1 start the countdown at 300, announce 5 at 300 and 1 at 60, then send the now
            // message at 0.
            if (manualRestartRemaining % 60 == 0 && SpeakerConfig.RESTART_WARNINGS_MINUTES.get().contains(minutes)) {
                broadcast(server, SpeakerConfig.RESTART_WARNING_MESSAGE.get().replace("{time}", String.valueOf(minutes)), "restart");
            }
            if (manualRestartRemaining == 0) {
                broadcast(server, SpeakerConfig.RESTART_NOW_MESSAGE.get(), "restart");
                manualRestartRemaining = -1;
            } else {
                manualRestartRemaining--;
            }
        }
    }

    /**
     * The permission check sits on the root literal, so it guards every subcommand. The test
     * subcommands broadcast sample text with {time} fixed at 5 or 60, and, like say and send, they
     * broadcast to all players under the command type.
     */
    private void onCommandsRegister(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        dispatcher.register(
                Commands.literal("evospeaker")
                        .requires(source -> source.hasPermission(SpeakerConfig.RELOAD_PERMISSION_LEVEL.get()))
                        .executes(ctx -> sendHelp(ctx.getSource()))

                        .then(Commands.literal("help")
                                .executes(ctx -> sendHelp(ctx.getSource())))

                        .then(Commands.literal("version")
                                .executes(ctx -> {
                                    // The false flag keeps the reply to the sender only, with no
                                    // echo to other operators.
                                    ctx.getSource().sendSuccess(() -> Component.literal("§aEvoServerSpeaker v" + VERSION + " §7- NeoForge 1.21.1"), false);
                                    return 1;
                                }))

                        .then(Commands.literal("info")
                                .executes(ctx -> sendInfo(ctx.getSource())))

                        .then(Commands.literal("say")
                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), StringArgumentType.getString(ctx, "message")))))

                        .then(Commands.literal("test")
                                .then(Commands.literal("auto")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), firstOr(SpeakerConfig.AUTO_MESSAGES.get(), "&cAucun message auto configuré."))))
                                .then(Commands.literal("restart")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.RESTART_WARNING_MESSAGE.get().replace("{time}", "5"))))
                                .then(Commands.literal("clearlag")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CLEARLAG_WARNING_MESSAGE.get().replace("{time}", "60"))))
                                .then(Commands.literal("event")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), firstOr(SpeakerConfig.EVENT_MESSAGES.get(), "&cAucun message event configuré.")))))

                        .then(Commands.literal("send")
                                .then(Commands.literal("maintenance")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_MAINTENANCE_MESSAGE.get())))
                                .then(Commands.literal("restart")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_RESTART_MESSAGE.get())))
                                .then(Commands.literal("clearlag")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_CLEARLAG_MESSAGE.get())))
                                .then(Commands.literal("event")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_EVENT_MESSAGE.get())))
                                .then(Commands.literal("discord")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_DISCORD_MESSAGE.get())))
                                .then(Commands.literal("rules")
                                        .executes(ctx -> sendCommandMessage(ctx.getSource(), SpeakerConfig.CMD_RULES_MESSAGE.get()))))

                        .then(Commands.literal("clearlag")
                                .then(Commands.literal("start")
                                        .executes(ctx -> startManualClearlag(ctx.getSource())))
                                .then(Commands.literal("cancel")
                                        .executes(ctx -> cancelManualClearlag(ctx.getSource()))))

                        .then(Commands.literal("restart")
                                .then(Commands.literal("start")
                                        .executes(ctx -> startManualRestart(ctx.getSource())))
                                .then(Commands.literal("cancel")
                                        .executes(ctx -> cancelManualRestart(ctx.getSource()))))

                        .then(Commands.literal("firstjoin")
                                .then(Commands.literal("test")
                                        .executes(ctx -> testFirstJoin(ctx.getSource()))))

                        .then(Commands.literal("webhook")
                                .then(Commands.literal("test")
                                        .executes(ctx -> webhookTest(ctx.getSource())))
                                .then(Commands.literal("status")
                                        .executes(ctx -> webhookStatus(ctx.getSource()))))

                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    // Only replies to the sender. Values already take effect on
                                    // their next get().
                                    ctx.getSource().sendSuccess(() -> Component.literal("§a[EvoServerSpeaker] Config active relue. Pour recharger le fichier TOML, utilise /reload ou redémarre le serveur."), false);
                                    return 1;
                                }))
        );
    }

    /**
     * Each line goes to the sender only. Returning 1 reports one success to the command
     * dispatcher.
     */
    private int sendHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6===== EvoServerSpeaker ====="), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker help/info/version/reload"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker say <message>"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker send <maintenance|restart|clearlag|event|discord|rules>"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker test <auto|restart|clearlag|event>"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker clearlag <start|cancel>"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker restart <start|cancel>"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker firstjoin test"), false);
        source.sendSuccess(() -> Component.literal("§e/evospeaker webhook <test|status>"), false);
        return 1;
    }

    /**
     * Shows the feature switches, the display name and the raw chat template, with colour codes
     * left unconverted.
     */
    private int sendInfo(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6[EvoServerSpeaker] §7enabled=" + SpeakerConfig.GENERAL_ENABLED.get()
                + ", auto=" + SpeakerConfig.AUTO_ENABLED.get()
                + ", restart=" + SpeakerConfig.RESTART_ENABLED.get()
                + ", clearlag=" + SpeakerConfig.CLEARLAG_ENABLED.get()
                + ", event=" + SpeakerConfig.EVENT_ENABLED.get()
                + ", firstJoin=" + SpeakerConfig.FIRST_JOIN_ENABLED.get()
                + ", webhook=" + SpeakerConfig.WEBHOOK_ENABLED.get()), false);
        source.sendSuccess(() -> Component.literal("§7Nom affiché: §f" + SpeakerConfig.FAKE_PLAYER_NAME.get() + " §7| Format: §f" + SpeakerConfig.CHAT_FORMAT.get()), false);
        return 1;
    }

    private int startManualClearlag(CommandSourceStack source) {
        // Starts at the largest configured warning, or at 60 if the list is empty. Running it
        // again while a countdown is active restarts the countdown from that value.
        manualClearlagRemaining = SpeakerConfig.CLEARLAG_WARNINGS_SECONDS.get().stream().mapToInt(Integer::intValue).max().orElse(60);
        source.sendSuccess(() -> Component.literal("§a[EvoServerSpeaker] Compte à rebours ClearLag lancé."), false);
        return 1;
    }

    private int cancelManualClearlag(CommandSourceStack source) {
        manualClearlagRemaining = -1;
        source.sendSuccess(() -> Component.literal("§c[EvoServerSpeaker] Compte à rebours ClearLag annulé."), false);
        return 1;
    }

    private int startManualRestart(CommandSourceStack source) {
        // Largest warning in minutes times 60. An empty list gives 5 × 60 = 300 seconds.
        manualRestartRemaining = SpeakerConfig.RESTART_WARNINGS_MINUTES.get().stream().mapToInt(Integer::intValue).max().orElse(5) * 60;
        source.sendSuccess(() -> Component.literal("§a[EvoServerSpeaker] Compte à rebours redémarrage lancé."), false);
        return 1;
    }

    private int cancelManualRestart(CommandSourceStack source) {
        manualRestartRemaining = -1;
        source.sendSuccess(() -> Component.literal("§c[EvoServerSpeaker] Compte à rebours redémarrage annulé."), false);
        return 1;
    }

    /**
     * Needs a player source, and returns 0 from the console. The greeting still goes to every
     * player in chat and may reach the webhook as first_join.
     */
    private int testFirstJoin(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Commande à lancer en jeu pour tester sur toi."));
            return 0;
        }
        runFirstJoin(player);
        return 1;
    }

    /**
     * Calls sendDiscord directly, which skips the per-type toggles but still needs the webhook
     * switch and a URL. The confirmation is sent even when no request was made.
     */
    private int webhookTest(CommandSourceStack source) {
        sendDiscord("test", "Test webhook EvoServerSpeaker depuis Minecraft.");
        source.sendSuccess(() -> Component.literal("§a[EvoServerSpeaker] Test webhook envoyé."), false);
        return 1;
    }

    /**
     * Reports only whether the URL is non-blank, not whether it is valid or reachable.
     */
    private int webhookStatus(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§6[EvoServerSpeaker] Webhook enabled=" + SpeakerConfig.WEBHOOK_ENABLED.get()
                + ", url_configured=" + !SpeakerConfig.WEBHOOK_URL.get().isBlank()), false);
        return 1;
    }

    /**
     * Shared exit for say, test and send, all tagged command for the webhook toggle.
     */
    private int sendCommandMessage(CommandSourceStack source, String message) {
        broadcast(source.getServer(), message, "command");
        return 1;
    }

    /**
     * Used by the test subcommands so an empty list shows the fallback text instead of failing on
     * get(0).
     */
    private String firstOr(List<? extends String> messages, String fallback) {
        return messages.isEmpty() ? fallback : messages.get(0);
    }

    /**
     * Any failure while resolving the configured zone ID falls back to the system zone.
     */
    private ZoneId getZoneId() {
        try {
            return ZoneId.of(SpeakerConfig.TIMEZONE.get());
        } catch (Exception ignored) {
            return ZoneId.systemDefault();
        }
    }

    /**
     * Only the name and the message go through color. The template is used as written, so its own
     * colour codes need § directly. Example: name &6Bot, message &aHi and template {name}:
     * {message} give §6Bot: §aHi with colours on. The webhook receives the raw message with codes
     * stripped, not the formatted line.
     */
    private void broadcast(MinecraftServer server, String rawMessage, String type) {
        if (server == null || rawMessage == null || rawMessage.isBlank()) return;

        String name = color(SpeakerConfig.FAKE_PLAYER_NAME.get());
        String msg = color(rawMessage);
        String format = SpeakerConfig.CHAT_FORMAT.get()
                .replace("{name}", name)
                .replace("{message}", msg);

        server.getPlayerList().broadcastSystemMessage(Component.literal(format), false);

        if (shouldWebhook(type)) {
            sendDiscord(type, stripColor(rawMessage));
        }
    }

    /**
     * The master switch is checked first. The types command, test and startup share the commands
     * toggle, and any other type string is allowed.
     */
    private boolean shouldWebhook(String type) {
        if (!SpeakerConfig.WEBHOOK_ENABLED.get()) return false;
        return switch (type) {
            case "auto" -> SpeakerConfig.WEBHOOK_AUTO.get();
            case "event" -> SpeakerConfig.WEBHOOK_EVENT.get();
            case "restart" -> SpeakerConfig.WEBHOOK_RESTART.get();
            case "clearlag" -> SpeakerConfig.WEBHOOK_CLEARLAG.get();
            case "first_join" -> SpeakerConfig.WEBHOOK_FIRST_JOIN.get();
            case "command", "test", "startup" -> SpeakerConfig.WEBHOOK_COMMANDS.get();
            default -> true;
        };
    }

    /**
     * Builds the JSON body by hand, with username and content always present and avatar_url only
     * when configured. Example: template [{type}] {message} with type auto gives [auto] Hello.
     */
    private void sendDiscord(String type, String message) {
        if (!SpeakerConfig.WEBHOOK_ENABLED.get()) return;
        String url = SpeakerConfig.WEBHOOK_URL.get();
        if (url == null || url.isBlank()) return;

        String content = SpeakerConfig.WEBHOOK_FORMAT.get()
                .replace("{type}", type)
                .replace("{message}", message);

        String json = "{"
                + "\"username\":\"" + jsonEscape(SpeakerConfig.WEBHOOK_USERNAME.get()) + "\""
                + ",\"content\":\"" + jsonEscape(content) + "\"";

        if (!SpeakerConfig.WEBHOOK_AVATAR_URL.get().isBlank()) {
            json += ",\"avatar_url\":\"" + jsonEscape(SpeakerConfig.WEBHOOK_AVATAR_URL.get()) + "\"";
        }
        json += "}";

        // A malformed URL is dropped like any other failure, so it never throws on the caller's
        // thread.
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();

            // The returned future is never awaited, so the calling thread does not wait on the
            // network and the response is thrown away.
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding());
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * With colours on, every & becomes §, including an & not followed by a code character.
     */
    private String color(String text) {
        if (text == null) return "";
        return SpeakerConfig.USE_COLORS.get() ? text.replace('&', '§') : text;
    }

    private String stripColor(String text) {
        // Removes & or § followed by one code character (0-9, A-F, K-O or R), ignoring case.
        // Example: &aHello §lWorld becomes Hello World.
        return text == null ? "" : text.replaceAll("(?i)[&§][0-9A-FK-OR]", "");
    }

    private String jsonEscape(String text) {
        if (text == null) return "";
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled. Carriage returns are removed outright.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
    }

    /**
     * The set is cleared first, so each server start reflects the file alone. readAllLines either
     * returns every line or throws, so a read error leaves the set empty.
     */
    private void loadFirstJoins() {
        knownFirstJoins.clear();
        if (firstJoinFile == null || !Files.exists(firstJoinFile)) return;
        try {
            knownFirstJoins.addAll(Files.readAllLines(firstJoinFile));
        } catch (IOException ignored) {
        }
    }

    /**
     * Rewrites the whole file from the set on every recorded login, in HashSet iteration order.
     * Write errors are ignored, so the in-memory set can get ahead of the file.
     */
    private void saveFirstJoins() {
        if (firstJoinFile == null) return;
        try {
            Files.createDirectories(firstJoinFile.getParent());
            Files.write(firstJoinFile, knownFirstJoins);
        } catch (IOException ignored) {
        }
    }
}
