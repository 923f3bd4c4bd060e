// Stand-in for the hooking framework's app-side service (libxposed service), which the registry
// doesn't serve. Only the members this project calls.
package io.github.libxposed.service;

import android.content.SharedPreferences;

public abstract class XposedService {
    public abstract SharedPreferences getRemotePreferences(String group);
}
