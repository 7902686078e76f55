/*
 * Drives the timed jobs by ticking whole seconds of 20 ticks and checks each broadcast: rotating
 * auto and event messages, the clearlag cycle, the restart schedule read from the clock in
 * TIMEZONE, and the manual countdowns with cancel. Settings live in the static SpeakerConfig and
 * persist between tests, so each test sets what it relies on.
 */
package fr.lorrilor.evoserverspeaker;

import static fr.lorrilor.evoserverspeaker.TestServer.console;
import static fr.lorrilor.evoserverspeaker.TestServer.seconds;
import static fr.lorrilor.evoserverspeaker.TestServer.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test turns on only its own job, so the counters of the others stay still. */
class TimedMessagesTest {
    private static final String CLEARLAG_DONE = "[chat] <LorriLor> §aClearLag terminé. Les entités inutiles ont été nettoyées.";

    @BeforeAll
    static void start() throws Exception {
        TestServer.start(null);
    }

    @BeforeEach
    void onlyThisJob() {
        SpeakerConfig.AUTO_ENABLED.set(false);
        SpeakerConfig.EVENT_ENABLED.set(false);
        SpeakerConfig.RESTART_ENABLED.set(false);
        SpeakerConfig.CLEARLAG_ENABLED.set(false);
        // Drains the startup broadcast and whatever the previous test left.
        shown();
    }

    @Test
    void autoAndEventMessagesComeEveryInterval() {
        SpeakerConfig.AUTO_ENABLED.set(true);
        SpeakerConfig.AUTO_INTERVAL_SECONDS.set(2);
        SpeakerConfig.AUTO_MESSAGES.set(List.of("&aun", "&bdeux"));
        // At 1 s the 2 s interval has not elapsed; at 2 s the first message goes out, then the
        // next one 2 s later, in list order.
        seconds(1);
        assertEquals(List.of(), shown());
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §aun"), shown());
        seconds(2);
        assertEquals(List.of("[chat] <LorriLor> §bdeux"), shown());
        SpeakerConfig.AUTO_RANDOM.set(true);
        seconds(2);
        // Random gives exactly one of the two messages per interval.
        assertTrue(List.of(List.of("[chat] <LorriLor> §aun"), List.of("[chat] <LorriLor> §bdeux")).contains(shown()));
        // An empty list sends nothing over two intervals and throws nothing.
        SpeakerConfig.AUTO_MESSAGES.set(List.of());
        seconds(4);
        assertEquals(List.of(), shown());

        SpeakerConfig.AUTO_ENABLED.set(false);
        SpeakerConfig.EVENT_ENABLED.set(true);
        // Random off keeps the order fixed: three 1 s intervals give un, deux, then un again as
        // the list wraps.
        SpeakerConfig.EVENT_RANDOM.set(false);
        SpeakerConfig.EVENT_INTERVAL_SECONDS.set(1);
        SpeakerConfig.EVENT_MESSAGES.set(List.of("&6un", "&6deux"));
        seconds(3);
        assertEquals(List.of("[chat] <LorriLor> §6un", "[chat] <LorriLor> §6deux", "[chat] <LorriLor> §6un"), shown());
    }

    @Test
    void clearlagCycleWarnsThenEnds() {
        SpeakerConfig.CLEARLAG_ENABLED.set(true);
        SpeakerConfig.CLEARLAG_INTERVAL_SECONDS.set(10);
        // With a 10 s cycle and one warning 5 s before it, the warning comes at 5 s and the done
        // line at 10 s.
        SpeakerConfig.CLEARLAG_WARNINGS_SECONDS.set(List.of(5));
        String warning = "[chat] <LorriLor> §eClearLag dans §c5 seconde(s)§e. Ramassez vos items au sol !";
        seconds(4);
        assertEquals(List.of(), shown());
        seconds(1);
        assertEquals(List.of(warning), shown());
        seconds(5);
        assertEquals(List.of(CLEARLAG_DONE), shown());
        // With the done line off, the next cycle, from 10 to 20 s, shows only its warning.
        SpeakerConfig.CLEARLAG_DONE_MESSAGE_ENABLED.set(false);
        seconds(10);
        assertEquals(List.of(warning), shown());
        SpeakerConfig.CLEARLAG_DONE_MESSAGE_ENABLED.set(true);
    }

    @Test
    void scheduledRestartFollowsTheClockOfTheTimezone() {
        SpeakerConfig.RESTART_ENABLED.set(true);
        // 25:99 is not a valid time, yet 12:00 beside it still gets its warning and its restart.
        SpeakerConfig.RESTART_TIMES.set(List.of("25:99", "12:00"));
        SpeakerConfig.RESTART_WARNINGS_MINUTES.set(List.of(5));
        // Puts the clock at 11:55, exactly 5 minutes before 12:00, when the single warning is due.
        SpeakerConfig.TIMEZONE.set(offsetWhereNowIs(LocalTime.of(11, 55)));
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §cRedémarrage serveur dans §e5 minute(s)§c. Pensez à vous mettre en sécurité !"), shown());
        SpeakerConfig.TIMEZONE.set(offsetWhereNowIs(LocalTime.of(12, 0)));
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §4Redémarrage du serveur maintenant."), shown());
    }

    /** A fixed offset such as +01:00:17 that puts the wall clock at the given time. */
    private static String offsetWhereNowIs(LocalTime time) {
        int seconds = time.toSecondOfDay() - LocalTime.now(ZoneOffset.UTC).toSecondOfDay();
        // Folds the gap into -12 h to just under +12 h: for a target of 00:30 with UTC at 23:30
        // the gap is -82800 s, floorMod(-39600, 86400) = 46800, and minus 43200 gives +01:00.
        return ZoneOffset.ofTotalSeconds(Math.floorMod(seconds + 43200, 86400) - 43200).getId();
    }

    @Test
    void manualClearlagCountsDownUntilCancelled() {
        // Runs with the scheduled clearlag job off: the warnings come at 1 s (3) and 3 s (1), and
        // the done line at 4 s.
        SpeakerConfig.CLEARLAG_WARNINGS_SECONDS.set(List.of(3, 1));
        console("evospeaker clearlag start");
        shown();
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §eClearLag dans §c3 seconde(s)§e. Ramassez vos items au sol !"), shown());
        seconds(2);
        assertEquals(List.of("[chat] <LorriLor> §eClearLag dans §c1 seconde(s)§e. Ramassez vos items au sol !"), shown());
        seconds(1);
        assertEquals(List.of(CLEARLAG_DONE), shown());
        console("evospeaker clearlag start");
        seconds(1);
        // Cancelled one second in, after the first warning, so the next 4 s stay silent.
        console("evospeaker clearlag cancel");
        shown();
        seconds(4);
        assertEquals(List.of(), shown());
    }

    @Test
    void manualRestartCountsDownUntilCancelled() {
        // Runs with the scheduled restart off: the 1 minute warning comes at 1 s, then maintenant
        // 60 s later, at 61 s.
        SpeakerConfig.RESTART_WARNINGS_MINUTES.set(List.of(1));
        console("evospeaker restart start");
        shown();
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §cRedémarrage serveur dans §e1 minute(s)§c. Pensez à vous mettre en sécurité !"), shown());
        seconds(59);
        assertEquals(List.of(), shown());
        seconds(1);
        assertEquals(List.of("[chat] <LorriLor> §4Redémarrage du serveur maintenant."), shown());
        console("evospeaker restart start");
        // Cancelled before any tick, so not even the first warning appears.
        console("evospeaker restart cancel");
        shown();
        seconds(61);
        assertEquals(List.of(), shown());
    }
}
