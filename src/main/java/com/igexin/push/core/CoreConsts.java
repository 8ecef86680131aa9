/*
 * Holds a single log tag string; the private constructor blocks any instance.
 */
package com.igexin.push.core;

public final class CoreConsts {
    public static final String LOG_TAG = "PushCore";

    private CoreConsts() {
    }
}
