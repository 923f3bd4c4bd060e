/*
 * Second stage of music loading. go posts a new instance to a Handler on the main looper, so run
 * calls buildMusic on the main thread even when go is called from the background scan thread.
 */
package com.calrira.wiz;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MA$W2 implements Runnable {
    public static final /* synthetic */ int $stable = 0;
    public static final Companion Companion = new Companion(null);

    public static final void go() {
        Companion.go();
    }

    @Override
    public void run() {
        try {
            MainActivity.Companion.buildMusic();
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

        public final void go() {
            try {
                // Each call builds its own main-looper Handler and posts one task. Failures while
                // posting are swallowed.
                new Handler(Looper.getMainLooper()).post(new MA$W2());
            } catch (Throwable ignored) {
            }
        }
    }
}
