/*
 * Drives the HeartbeatScheduler singleton with SUCCESS, FAILURE, TIMEOUT and RESET events and
 * reads its interval field in milliseconds. It then checks getEffectiveInterval against the static
 * online flags and the configured heartbeat. The scheduler and the flags are static and shared, so
 * setUp sets every one of them and sends RESET before each test. That way each test starts from
 * the same state, whatever ran before it. The expected numbers trace steps of 60000 between 240000
 * and 420000.
 */
package com.igexin.push.core;

import com.igexin.push.config.PushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.igexin.push.core.HeartbeatScheduler.EventKind.FAILURE;
import static com.igexin.push.core.HeartbeatScheduler.EventKind.RESET;
import static com.igexin.push.core.HeartbeatScheduler.EventKind.SUCCESS;
import static com.igexin.push.core.HeartbeatScheduler.EventKind.TIMEOUT;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatSchedulerTest {
    /**
     * The same singleton serves every test, so state one test leaves behind would leak into the
     * next without setUp.
     */
    private final HeartbeatScheduler scheduler = HeartbeatScheduler.getInstance();

    /** Online, no configured heartbeat, ACTIVE at 240000. */
    @Before
    public void setUp() {
        CoreState.networkConnected = true;
        CoreState.sdkOn = true;
        CoreContext.Manager.getInstance().status.active = true;
        PushConfig.heartbeatSeconds = 0;
        scheduler.onEvent(RESET);
    }

    /**
     * Sends the events in the given order and returns the scheduler's interval field, which is
     * reachable because this test shares its package.
     */
    private long after(int... events) {
        for (int event : events) {
            scheduler.onEvent(event);
        }
        return scheduler.interval;
    }

    @Test
    public void successesStepUpToTheCeiling() {
        // Trace: 240000, then 300000, 360000 and 420000 after three successes; the fourth success
        // leaves it at 420000.
        assertEquals(420000, after(SUCCESS, SUCCESS, SUCCESS));
        assertEquals(420000, after(SUCCESS));
        // With all flags on and heartbeatSeconds 0, the effective interval equals the adaptive
        // one.
        assertEquals(420000, scheduler.getEffectiveInterval());
    }

    @Test
    public void activeStepsDownOnceOnTwoFailuresInARow() {
        // Two successes reach 360000. A lone FAILURE followed by a SUCCESS still climbs to 420000,
        // so a single failure does not step down. The TIMEOUT leaves the value at 420000.
        assertEquals(420000, after(SUCCESS, SUCCESS, FAILURE, SUCCESS, TIMEOUT));
        // The TIMEOUT and this FAILURE count as two in a row, so the interval takes one step down
        // to 360000.
        assertEquals(360000, after(FAILURE));
        // BACKOFF now: every failure steps down
        assertEquals(300000, after(FAILURE));
    }

    @Test
    public void backoffGoesIdleOnSecondFailureInARowAndIdleRestartsAtFloor() {
        // Three successes reach 420000, and the two failures in a row step it down to 360000 and
        // into BACKOFF.
        assertEquals(360000, after(SUCCESS, SUCCESS, SUCCESS, FAILURE, FAILURE));
        // In BACKOFF the success does not raise the interval, and the failure takes it from 360000
        // to 300000.
        assertEquals(300000, after(SUCCESS, FAILURE));
        // The success leaves 300000 and the first failure takes it to 240000. The second failure
        // in a row switches to IDLE and the value stays at 240000.
        assertEquals(240000, after(SUCCESS, FAILURE, FAILURE));
        // IDLE: failures stay, a success restarts ACTIVE at the floor
        assertEquals(240000, after(TIMEOUT, SUCCESS));
        // Back in ACTIVE, the next success steps up from 240000 to 300000.
        assertEquals(300000, after(SUCCESS));
    }

    @Test
    public void resetLeavesBackoffForActiveFloor() {
        // From BACKOFF at 360000, RESET returns the interval to 240000.
        assertEquals(240000, after(SUCCESS, SUCCESS, SUCCESS, FAILURE, FAILURE, RESET));
        assertEquals(300000, after(SUCCESS));
    }

    @Test
    public void configuredHeartbeatOverridesAndOfflineFallsBackToOneHour() {
        // 90 seconds gives 90000 ms, in place of the adaptive 240000.
        PushConfig.heartbeatSeconds = 90;
        assertEquals(90000, scheduler.getEffectiveInterval());
        CoreContext.Manager.getInstance().status.active = false;
        // Each flag is turned off alone and restored before the next one, so every fallback to
        // 3600000 is shown on its own and overrides the configured 90 seconds.
        assertEquals(3600000, scheduler.getEffectiveInterval());
        CoreContext.Manager.getInstance().status.active = true;
        CoreState.sdkOn = false;
        assertEquals(3600000, scheduler.getEffectiveInterval());
        CoreState.sdkOn = true;
        CoreState.networkConnected = false;
        assertEquals(3600000, scheduler.getEffectiveInterval());
    }
}
