// Stand-in for the hooking framework's app-side service helper (libxposed service), which the
// registry doesn't serve. With no framework on this machine nothing binds: the listener is kept,
// as it would be while the framework's service is absent, and the app uses its own fallbacks.
package io.github.libxposed.service;

public final class XposedServiceHelper {
    private static volatile OnServiceListener listener;

    private XposedServiceHelper() {
    }

    public interface OnServiceListener {
        void onServiceBind(XposedService service);

        void onServiceDied(XposedService service);
    }

    public static void registerListener(OnServiceListener l) {
        listener = l;
    }
}
