// Stand-in for the hooking framework's module base class (libxposed api), which the registry
// doesn't serve. The framework creates the class named in META-INF/xposed/java_init.list with its
// own XposedInterface, then calls the load callbacks for each scoped package.
package io.github.libxposed.api;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Executable;

public abstract class XposedModule implements XposedInterface {
    private final XposedInterface base;

    public XposedModule(XposedInterface base, ModuleLoadedParam param) {
        this.base = base;
    }

    /** The system server's classes are ready. */
    public void onSystemServerLoaded(SystemServerLoadedParam param) {
    }

    /** A scoped app package was loaded into this process. */
    public void onPackageLoaded(PackageLoadedParam param) {
    }

    @Override public String getFrameworkName() { return base.getFrameworkName(); }

    @Override public String getFrameworkVersion() { return base.getFrameworkVersion(); }

    @Override public int getApiVersion() { return base.getApiVersion(); }

    @Override public ApplicationInfo getModuleApplicationInfo() { return base.getModuleApplicationInfo(); }

    @Override public SharedPreferences getRemotePreferences(String group) { return base.getRemotePreferences(group); }

    @Override public void log(String message) { base.log(message); }

    @Override public HookBuilder hook(Executable origin) { return base.hook(origin); }

    public interface ModuleLoadedParam {
        String getProcessName();
    }

    public interface SystemServerLoadedParam {
        ClassLoader getClassLoader();
    }

    public interface PackageLoadedParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }
}
