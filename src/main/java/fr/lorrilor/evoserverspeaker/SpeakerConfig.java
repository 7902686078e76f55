/*
 * Declares the server's broadcast settings as one NeoForge ModConfigSpec built in a static
 * initializer: general options, timed auto, restart, clearlag and event messages, manual command
 * texts, first-join greeting effects, and an optional webhook mirror. Each setting is defined
 * while the builder has its section pushed, so its file path is section.key. This is why several
 * sections can each use the key "enabled" without clashing. Other code reads values through the
 * public handles, which only hold loaded values after the platform has loaded SPEC.
 */
package fr.lorrilor.evoserverspeaker;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles; nothing is instantiated, and every field is assigned exactly once
 * inside the static block below.
 */
public class SpeakerConfig {
    /**
     * Assigned last, from the same builder, so it contains every value defined before the build
     * call; a define placed after that call would not be part of it.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Key path general.enabled; the other sections' enabled flags are separate entries because
     * they sit under different pushed sections.
     */
    public static final ModConfigSpec.BooleanValue GENERAL_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> TIMEZONE;
    public static final ModConfigSpec.ConfigValue<String> FAKE_PLAYER_NAME;
    public static final ModConfigSpec.ConfigValue<String> CHAT_FORMAT;
    public static final ModConfigSpec.BooleanValue USE_COLORS;
    public static final ModConfigSpec.BooleanValue SEND_STARTUP_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> STARTUP_MESSAGE;
    /**
     * Stored as an int from 0 to 4, default 3; a file value outside that range fails the spec's
     * range check instead of being accepted.
     */
    public static final ModConfigSpec.IntValue RELOAD_PERMISSION_LEVEL;

    public static final ModConfigSpec.BooleanValue AUTO_ENABLED;
    public static final ModConfigSpec.IntValue AUTO_INTERVAL_SECONDS;
    public static final ModConfigSpec.BooleanValue AUTO_RANDOM;
    /**
     * The wildcard element type matches what defineListAllowEmpty returns, so the handle yields a
     * read-only view typed as List<? extends String>.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> AUTO_MESSAGES;

    public static final ModConfigSpec.BooleanValue RESTART_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RESTART_TIMES;
    /**
     * Whole minutes, unlike the clearlag warnings, which are in seconds.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RESTART_WARNINGS_MINUTES;
    public static final ModConfigSpec.ConfigValue<String> RESTART_WARNING_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> RESTART_NOW_MESSAGE;

    public static final ModConfigSpec.BooleanValue CLEARLAG_ENABLED;
    public static final ModConfigSpec.IntValue CLEARLAG_INTERVAL_SECONDS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CLEARLAG_WARNINGS_SECONDS;
    public static final ModConfigSpec.ConfigValue<String> CLEARLAG_WARNING_MESSAGE;
    public static final ModConfigSpec.BooleanValue CLEARLAG_DONE_MESSAGE_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> CLEARLAG_DONE_MESSAGE;

    public static final ModConfigSpec.BooleanValue EVENT_ENABLED;
    public static final ModConfigSpec.IntValue EVENT_INTERVAL_SECONDS;
    public static final ModConfigSpec.BooleanValue EVENT_RANDOM;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EVENT_MESSAGES;

    public static final ModConfigSpec.BooleanValue COMMANDS_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> CMD_MAINTENANCE_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> CMD_RESTART_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> CMD_CLEARLAG_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> CMD_EVENT_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> CMD_DISCORD_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> CMD_RULES_MESSAGE;

    public static final ModConfigSpec.BooleanValue FIRST_JOIN_ENABLED;
    public static final ModConfigSpec.BooleanValue FIRST_JOIN_ONLY_ONCE;
    public static final ModConfigSpec.ConfigValue<String> FIRST_JOIN_MESSAGE;
    public static final ModConfigSpec.BooleanValue FIRST_JOIN_TITLE_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> FIRST_JOIN_TITLE;
    public static final ModConfigSpec.ConfigValue<String> FIRST_JOIN_SUBTITLE;
    public static final ModConfigSpec.BooleanValue FIRST_JOIN_PARTICLES;
    public static final ModConfigSpec.IntValue FIRST_JOIN_PARTICLE_COUNT;
    public static final ModConfigSpec.BooleanValue FIRST_JOIN_FIREWORKS;
    public static final ModConfigSpec.IntValue FIRST_JOIN_FIREWORK_COUNT;

    public static final ModConfigSpec.BooleanValue WEBHOOK_ENABLED;
    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_URL;
    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_USERNAME;
    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_AVATAR_URL;
    public static final ModConfigSpec.BooleanValue WEBHOOK_AUTO;
    public static final ModConfigSpec.BooleanValue WEBHOOK_RESTART;
    public static final ModConfigSpec.BooleanValue WEBHOOK_CLEARLAG;
    public static final ModConfigSpec.BooleanValue WEBHOOK_EVENT;
    public static final ModConfigSpec.BooleanValue WEBHOOK_COMMANDS;
    public static final ModConfigSpec.BooleanValue WEBHOOK_FIRST_JOIN;
    public static final ModConfigSpec.ConfigValue<String> WEBHOOK_FORMAT;

    static {
        // One builder for all sections; push and pop calls must stay balanced or later keys land
        // under the wrong path.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("general");
        GENERAL_ENABLED = b.define("enabled", true);
        // The default is an IANA zone id string, but the spec only stores it as text and does not
        // check that the zone exists.
        TIMEZONE = b.comment("Fuseau horaire utilisé pour les redémarrages. Belgique: Europe/Brussels")
                .define("timezone", "Europe/Brussels");
        FAKE_PLAYER_NAME = b.comment("Nom affiché comme si le message venait d'un joueur.")
                .define("fake_player_name", "LorriLor");
        // The braces are literal placeholder tokens kept in the string; replacing them is left to
        // the code that formats chat lines.
        CHAT_FORMAT = b.comment("Variables: {name}, {message}")
                .define("chat_format", "<{name}> {message}");
        USE_COLORS = b.define("use_colors", true);
        SEND_STARTUP_MESSAGE = b.define("send_startup_message", true);
        STARTUP_MESSAGE = b.define("startup_message", "&aServeur LorriLor lancé avec succès !");
        RELOAD_PERMISSION_LEVEL = b.comment("Niveau OP requis pour /evospeaker.")
                .defineInRange("reload_permission_level", 3, 0, 4);
        // Closing the section here matters: without the pop, auto_messages would be nested as
        // general.auto_messages.
        b.pop();

        b.push("auto_messages");
        AUTO_ENABLED = b.define("enabled", true);
        // Bounds are 1 to 86400 seconds, one day, so a zero or negative interval in the file fails
        // validation; the default 600 is ten minutes.
        AUTO_INTERVAL_SECONDS = b.defineInRange("interval_seconds", 600, 1, 86400);
        AUTO_RANDOM = b.define("random", false);
        // An empty list is accepted as valid; the lambda checks each element, so a list containing
        // a number instead of text fails validation.
        AUTO_MESSAGES = b.defineListAllowEmpty("messages", List.of(
                "&ePensez à couper vos machines Create quand vous vous déconnectez.",
                "&bN’oubliez pas de claim vos zones pour éviter les problèmes.",
                "&aGardez la map propre : pas d’arbres coupés à moitié ni de blocs flottants.",
                "&cMerci de ne pas faire de fermes trop énormes pour éviter les latences.",
                "&dBesoin d’aide ? Demandez dans le Discord LorriLor."
        ), o -> o instanceof String);
        b.pop();

        b.push("restart_messages");
        RESTART_ENABLED = b.define("enabled", true);
        // The validator checks only that each element is a String, so a malformed time such as
        // "25:99" still passes the spec; any parsing happens wherever the list is read.
        RESTART_TIMES = b.defineListAllowEmpty("restart_times", List.of("06:00", "12:00", "23:00"), o -> o instanceof String);
        // Each element must be an Integer, but no range is enforced per element, so zero or
        // negative minutes pass the spec.
        RESTART_WARNINGS_MINUTES = b.defineListAllowEmpty("warnings_minutes", List.of(30, 15, 10, 5, 1), o -> o instanceof Integer);
        RESTART_WARNING_MESSAGE = b.define("warning_message", "&cRedémarrage serveur dans &e{time} minute(s)&c. Pensez à vous mettre en sécurité !");
        RESTART_NOW_MESSAGE = b.define("restart_now_message", "&4Redémarrage du serveur maintenant.");
        b.pop();

        b.push("clearlag_messages");
        CLEARLAG_ENABLED = b.define("enabled", true);
        // The attached comment states that this section only sends warning texts; the interval
        // here defaults to 1800 seconds, thirty minutes.
        CLEARLAG_INTERVAL_SECONDS = b.comment("Ce mod envoie les textes, il ne supprime pas les entités.")
                .defineInRange("interval_seconds", 1800, 1, 86400);
        // Seconds before the clearlag moment; the defaults 60, 30, 10 and 5 are listed in
        // descending order, but the spec does not require any order or uniqueness.
        CLEARLAG_WARNINGS_SECONDS = b.defineListAllowEmpty("warnings_seconds", List.of(60, 30, 10, 5), o -> o instanceof Integer);
        CLEARLAG_WARNING_MESSAGE = b.define("warning_message", "&eClearLag dans &c{time} seconde(s)&e. Ramassez vos items au sol !");
        // Key is send_done_message while the field name says DONE_MESSAGE_ENABLED; the file uses
        // the key.
        CLEARLAG_DONE_MESSAGE_ENABLED = b.define("send_done_message", true);
        CLEARLAG_DONE_MESSAGE = b.define("done_message", "&aClearLag terminé. Les entités inutiles ont été nettoyées.");
        b.pop();

        b.push("event_messages");
        EVENT_ENABLED = b.define("enabled", true);
        EVENT_INTERVAL_SECONDS = b.defineInRange("interval_seconds", 900, 1, 86400);
        // Defaults to true here, while the auto section's random flag defaults to false.
        EVENT_RANDOM = b.define("random", true);
        EVENT_MESSAGES = b.defineListAllowEmpty("messages", List.of(
                "&6Un event peut arriver à tout moment au spawn !",
                "&dPensez à surveiller les annonces Discord pour les events.",
                "&bDes coffres mystères peuvent apparaître pendant certains events.",
                "&aPréparez vos Pokémon et votre stuff pour les prochains events !"
        ), o -> o instanceof String);
        b.pop();

        b.push("commands_messages");
        COMMANDS_ENABLED = b.define("enabled", true);
        CMD_MAINTENANCE_MESSAGE = b.define("maintenance", "&cMaintenance bientôt. Merci de finir ce que vous faites.");
        CMD_RESTART_MESSAGE = b.define("restart", "&cRedémarrage serveur bientôt. Mettez-vous en sécurité.");
        CMD_CLEARLAG_MESSAGE = b.define("clearlag", "&eClearLag bientôt. Ramassez vos items au sol.");
        CMD_EVENT_MESSAGE = b.define("event", "&6Event bientôt au spawn ! Préparez-vous !");
        CMD_DISCORD_MESSAGE = b.define("discord", "&9Rejoignez le Discord LorriLor pour suivre les annonces et les events.");
        CMD_RULES_MESSAGE = b.define("rules", "&cMerci de respecter les règles du serveur LorriLor.");
        b.pop();

        b.push("first_join");
        FIRST_JOIN_ENABLED = b.define("enabled", true);
        // The comment marks true as greeting only on a player's first connection; how a first join
        // is detected is outside this spec.
        FIRST_JOIN_ONLY_ONCE = b.comment("true = uniquement la première connexion du joueur.")
                .define("only_first_join", true);
        FIRST_JOIN_MESSAGE = b.comment("Variable: {player}")
                .define("message", "&6Bienvenue &e{player}&6 sur &bLorriLor &6! Bonne aventure !");
        FIRST_JOIN_TITLE_ENABLED = b.define("title_enabled", true);
        FIRST_JOIN_TITLE = b.define("title", "&bBienvenue sur LorriLor");
        FIRST_JOIN_SUBTITLE = b.define("subtitle", "&eAmuse-toi bien, {player} !");
        FIRST_JOIN_PARTICLES = b.define("particles_enabled", true);
        // Range 0 to 1000, so 0 is a valid way to emit no particles while particles_enabled stays
        // true.
        FIRST_JOIN_PARTICLE_COUNT = b.defineInRange("particle_count", 80, 0, 1000);
        FIRST_JOIN_FIREWORKS = b.define("fireworks_enabled", true);
        // Capped at 20, default 3; 0 is allowed.
        FIRST_JOIN_FIREWORK_COUNT = b.defineInRange("firework_count", 3, 0, 20);
        b.pop();

        b.push("discord_webhook");
        // Off by default, and url defaults to an empty string, so a fresh file defines no webhook
        // target.
        WEBHOOK_ENABLED = b.define("enabled", false);
        WEBHOOK_URL = b.define("url", "");
        WEBHOOK_USERNAME = b.define("username", "EvoServerSpeaker");
        WEBHOOK_AVATAR_URL = b.define("avatar_url", "");
        // These six flags choose per message source whether a broadcast is also mirrored; they sit
        // under discord_webhook, so each one only comes into play alongside the section's enabled
        // flag.
        WEBHOOK_AUTO = b.define("send_auto_messages", true);
        WEBHOOK_RESTART = b.define("send_restart_messages", true);
        WEBHOOK_CLEARLAG = b.define("send_clearlag_messages", true);
        WEBHOOK_EVENT = b.define("send_event_messages", true);
        WEBHOOK_COMMANDS = b.define("send_command_messages", true);
        WEBHOOK_FIRST_JOIN = b.define("send_first_join_messages", true);
        // {type} and {message} are literal tokens; the default wraps the type in double asterisks,
        // which Discord renders as bold.
        WEBHOOK_FORMAT = b.comment("Variables: {type}, {message}")
                .define("message_format", "**[{type}]** {message}");
        b.pop();

        // Freezes the structure collected above into the spec; the handles assigned earlier are
        // tied to this spec and read its values once it is loaded.
        SPEC = b.build();
    }
}
