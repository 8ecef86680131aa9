package com.igexin.push.core;

/**
 * Flags set by the rest of the push core; HeartbeatScheduler falls back to one hour while either is off.
 */
public final class CoreState {
    /**
     * The flags, with status.active, must all be true for an adaptive or configured heartbeat.
     */
    public static boolean networkConnected = false;
    public static boolean sdkOn = false;

    private CoreState() {
    }
}
