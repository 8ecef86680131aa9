package com.igexin.push.config;

/**
 * Holds one setting in seconds: 90 gives an effective interval of 90000 ms.
 */
public final class PushConfig {
    /**
     * Configured heartbeat in seconds; 0 leaves HeartbeatScheduler's adaptive interval in force.
     */
    public static long heartbeatSeconds = 0;

    private PushConfig() {
    }
}
