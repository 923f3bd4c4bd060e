// Stand-in for the hooking framework's API (libxposed api), which the registry doesn't serve.
// Only the members this project calls. Nothing here patches the VM: LocalFramework records hooks
// and runs a hooked executable's interceptor chain when a caller invokes it through LocalFramework.
package io.github.libxposed.api;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Executable;
import java.util.List;

public interface XposedInterface {
    String getFrameworkName();

    String getFrameworkVersion();

    int getApiVersion();

    ApplicationInfo getModuleApplicationInfo();

    SharedPreferences getRemotePreferences(String group);

    /** Writes to the framework's own log. */
    void log(String message);

    HookBuilder hook(Executable origin);

    interface HookBuilder {
        HookHandle intercept(Hooker hooker);
    }

    interface Hooker {
        Object intercept(Chain chain) throws Throwable;
    }

    interface Chain {
        Executable getExecutable();

        Object getThisObject();

        List<Object> getArgs();

        /** Runs the rest of the chain, then the original, with the current arguments. */
        Object proceed() throws Throwable;

        Object proceed(Object[] args) throws Throwable;
    }

    interface HookHandle {
        Executable getExecutable();

        String getId();

        void unhook();

        HookHandle replaceHook(Hooker hooker);
    }
}
