/*
 * Tracks a heartbeat period in milliseconds and adjusts it as connection events arrive, through
 * three phases held in one shared instance. onEvent reads the current phase and event, then
 * changes the interval and phase; setPhase also clears the failure streak. In ACTIVE each success
 * raises the period and two straight failures or timeouts lower it and move to BACKOFF. In BACKOFF
 * a second failure drops to IDLE. RESET returns any of the three phases to ACTIVE at 240000.
 * getEffectiveInterval turns the stored period into the value used, applying a configured override
 * and a one-hour fallback.
 */
package com.igexin.push.core;

import com.igexin.base.util.log.Logger;
import com.igexin.push.config.PushConfig;

public final class HeartbeatScheduler {
    private static final String TAG = "HeartBeatGenerator";
    private static HeartbeatScheduler instance;
    /**
     * Period in milliseconds; onEvent keeps it between 240000 and 420000, but the field is public,
     * so other code can write it directly.
     */
    public long interval = 240000;
    private int phase = PhaseKind.ACTIVE;
    /**
     * Count of consecutive failures or timeouts; setPhase zeroes it, so any success resets the
     * count even when the phase stays the same.
     */
    private long streak = 0;

    private void setInterval(long interval) {
        Logger.log(CoreConsts.LOG_TAG);
        this.interval = interval;
    }

    private void setPhase(int phase) {
        Logger.log(CoreConsts.LOG_TAG);
        this.phase = phase;
        this.streak = 0;
    }

    private void handleNormal(int event) {
        if (event == EventKind.SUCCESS) {
            setInterval(Math.min(this.interval + 60000, 420000));
            setPhase(PhaseKind.ACTIVE);
        } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
            this.streak++;
            if (this.streak >= 2) {
                setInterval(Math.max(this.interval - 60000, 240000));
                setPhase(PhaseKind.BACKOFF);
            }
        } else if (event == EventKind.RESET) {
            setInterval(240000);
            setPhase(PhaseKind.ACTIVE);
        }
    }

    private void handleBackoff(int event) {
        if (event == EventKind.SUCCESS) {
            setPhase(PhaseKind.BACKOFF);
        } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
            setInterval(Math.max(this.interval - 60000, 240000));
            this.streak++;
            if (this.streak >= 2) {
                setInterval(240000);
                setPhase(PhaseKind.IDLE);
            }
        } else if (event == EventKind.RESET) {
            setInterval(240000);
            setPhase(PhaseKind.ACTIVE);
        }
    }

    private void handleStandby(int event) {
        if (event == EventKind.SUCCESS) {
            setInterval(240000);
            setPhase(PhaseKind.ACTIVE);
        } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
            setPhase(PhaseKind.IDLE);
        } else if (event == EventKind.RESET) {
            setInterval(240000);
            setPhase(PhaseKind.ACTIVE);
        }
    }

    private HeartbeatScheduler() {
    }

    /**
     * Creates the one instance on first call and returns that same object afterward.
     */
    public static HeartbeatScheduler getInstance() {
        if (instance == null) {
            instance = new HeartbeatScheduler();
        }
        return instance;
    }

    public final void onEvent(int event) {
        Logger.log(CoreConsts.LOG_TAG);
        // Example from 240000: three successes give 300000, 360000 and then 420000, where the cap
        // holds. The first failure only raises streak to 1. A second failure lowers 420000 to
        // 360000 and moves to BACKOFF with streak 0.
        if (this.phase == PhaseKind.ACTIVE) {
            if (event == EventKind.SUCCESS) {
                setInterval(Math.min(this.interval + 60000, 420000));
                setPhase(PhaseKind.ACTIVE);
            } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
                this.streak++;
                if (this.streak >= 2) {
                    setInterval(Math.max(this.interval - 60000, 240000));
                    setPhase(PhaseKind.BACKOFF);
                }
            } else if (event == EventKind.RESET) {
                setInterval(240000);
                setPhase(PhaseKind.ACTIVE);
            }
        } else if (this.phase != PhaseKind.BACKOFF) {
            if (this.phase == PhaseKind.IDLE) {
                if (event == EventKind.SUCCESS) {
                    setInterval(240000);
                    setPhase(PhaseKind.ACTIVE);
                } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
                    setPhase(PhaseKind.IDLE);
                } else if (event == EventKind.RESET) {
                    setInterval(240000);
                    setPhase(PhaseKind.ACTIVE);
                }
            }
        } else if (event == EventKind.SUCCESS) {
            setPhase(PhaseKind.BACKOFF);
        } else if (event == EventKind.FAILURE || event == EventKind.TIMEOUT) {
            setInterval(Math.max(this.interval - 60000, 240000));
            this.streak++;
            if (this.streak >= 2) {
                setInterval(240000);
                setPhase(PhaseKind.IDLE);
            }
        } else if (event == EventKind.RESET) {
            setInterval(240000);
            setPhase(PhaseKind.ACTIVE);
        }
    }

    public final long getEffectiveInterval() {
        long result = this.interval;
        // A positive configured value in seconds replaces the stored period, so 180 gives 180000;
        // the one-hour fallback below still overrides both.
        if (PushConfig.heartbeatSeconds > 0) {
            result = PushConfig.heartbeatSeconds * 1000;
            Logger.log(CoreConsts.LOG_TAG);
        }
        // fall back to one hour while any of these flags is off
        if (!(CoreState.networkConnected && CoreState.sdkOn && CoreContext.Manager.getInstance().status.active)) {
            Logger.log(CoreConsts.LOG_TAG);
            result = 3600000;
        }
        Logger.log(CoreConsts.LOG_TAG);
        return result;
    }

    static final class PhaseKind {
        public static final int ACTIVE = 1;
        public static final int BACKOFF = 2;
        public static final int IDLE = 3;
        private static final int[] KINDS = {ACTIVE, BACKOFF, IDLE};

        /**
         * Returns a copy, so callers cannot change the shared table.
         */
        public static int[] values() {
            return KINDS.clone();
        }

        private PhaseKind() {
        }
    }

    public static final class EventKind {
        /**
         * Codes passed to onEvent; any other value matches no branch and leaves state unchanged.
         */
        public static final int RESET = 4;
        public static final int SUCCESS = 1;
        public static final int TIMEOUT = 3;
        public static final int FAILURE = 2;
        private static final int[] KINDS = {SUCCESS, FAILURE, TIMEOUT, RESET};

        public static int[] values() {
            return KINDS.clone();
        }

        private EventKind() {
        }
    }
}
