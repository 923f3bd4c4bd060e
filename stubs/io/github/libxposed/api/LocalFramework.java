// Stand-in for the hooking framework itself (the host that loads this module), which can't be had
// here. It hands the module an XposedInterface that records hooks. It patches nothing in the VM:
// a hooked executable's interceptor chain runs only when a caller invokes it through invoke().
package io.github.libxposed.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalFramework implements XposedInterface {
    private final Context context;
    private final Map<Executable, List<Handle>> hooks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public LocalFramework(Context context) {
        this.context = context;
    }

    @Override public String getFrameworkName() { return "LocalFramework"; }

    @Override public String getFrameworkVersion() { return "1.0"; }

    @Override public int getApiVersion() { return 100; }

    @Override public ApplicationInfo getModuleApplicationInfo() { return context.getApplicationInfo(); }

    /** Remote preferences live in the module app's own preference files here. */
    @Override public SharedPreferences getRemotePreferences(String group) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    @Override public void log(String message) { Log.i("LocalFramework", message); }

    @Override public HookBuilder hook(Executable origin) {
        if (origin == null) throw new IllegalArgumentException("origin is null");
        return hooker -> {
            Handle h = new Handle(origin, hooker, String.valueOf(ids.incrementAndGet()));
            hooks.computeIfAbsent(origin, k -> new CopyOnWriteArrayList<>()).add(h);
            return h;
        };
    }

    /** The number of hooks in place now. */
    public int hookCount() {
        int n = 0;
        for (List<Handle> l : hooks.values()) n += l.size();
        return n;
    }

    /** Calls the executable as a hooked call would run: each interceptor in order, then the original. */
    public Object invoke(Executable origin, Object thisObject, Object... args) throws Throwable {
        List<Handle> list = hooks.get(origin);
        Handle[] chain = list == null ? new Handle[0] : list.toArray(new Handle[0]);
        return new Step(origin, thisObject, chain, 0, args).run();
    }

    private final class Step implements Chain {
        private final Executable origin;
        private final Object thisObject;
        private final Handle[] chain;
        private final int index;
        private final Object[] args;

        Step(Executable origin, Object thisObject, Handle[] chain, int index, Object[] args) {
            this.origin = origin;
            this.thisObject = thisObject;
            this.chain = chain;
            this.index = index;
            this.args = args;
        }

        Object run() throws Throwable {
            if (index < chain.length) return chain[index].hooker.intercept(this);
            try {
                if (origin instanceof Method) {
                    Method m = (Method) origin;
                    m.setAccessible(true);
                    return m.invoke(thisObject, args);
                }
                Constructor<?> c = (Constructor<?>) origin;
                c.setAccessible(true);
                return c.newInstance(args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        @Override public Executable getExecutable() { return origin; }

        @Override public Object getThisObject() { return thisObject; }

        @Override public List<Object> getArgs() { return new ArrayList<>(Arrays.asList(args)); }

        @Override public Object proceed() throws Throwable { return proceed(args); }

        @Override public Object proceed(Object[] newArgs) throws Throwable {
            return new Step(origin, thisObject, chain, index + 1, newArgs).run();
        }
    }

    private final class Handle implements HookHandle {
        private final Executable origin;
        private final Hooker hooker;
        private final String id;

        Handle(Executable origin, Hooker hooker, String id) {
            this.origin = origin;
            this.hooker = hooker;
            this.id = id;
        }

        @Override public Executable getExecutable() { return origin; }

        @Override public String getId() { return id; }

        @Override public void unhook() {
            List<Handle> l = hooks.get(origin);
            if (l != null) l.remove(this);
        }

        @Override public HookHandle replaceHook(Hooker hooker) {
            unhook();
            return hook(origin).intercept(hooker);
        }
    }
}
