/*
 * Loads music in two stages. start runs scanMusic on a new background thread, then hands off to
 * MA$W2, which posts buildMusic to the main thread.
 */
package com.calrira.wiz;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MA$W implements Runnable {
    public static final /* synthetic */ int $stable = 0;
    public static final Companion Companion = new Companion(null);

    public static final void start() {
        Companion.start();
    }

    @Override
    public void run() {
        try {
            // If scanMusic throws, go is never reached and buildMusic does not run.
            MainActivity.Companion.scanMusic();
            MA$W2.Companion.go();
        } catch (Throwable ignored) {
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void start() {
            try {
                // A failure to create or start the thread is swallowed, and no scan takes place.
                new Thread(new MA$W()).start();
            } catch (Throwable ignored) {
            }
        }
    }
}
