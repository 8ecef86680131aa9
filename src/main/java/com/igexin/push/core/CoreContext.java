/*
 * Keeps one lazily created Manager that holds a Status, whose active flag tells whether the push
 * service is active. getInstance creates the Manager on its first call and returns that same
 * object afterwards.
 */
package com.igexin.push.core;

public final class CoreContext {
    private CoreContext() {
    }

    public static final class Status {
        /**
         * Whether the push service is active.
         */
        public boolean active = false;
    }

    public static final class Manager {
        private static Manager instance;
        public final Status status = new Status();

        private Manager() {
        }

        public static Manager getInstance() {
            if (instance == null) {
                instance = new Manager();
            }
            return instance;
        }
    }
}
