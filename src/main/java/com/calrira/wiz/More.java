/*
 * Fires a panel tool by alias through reflection: it loads the helper class, obtains its instance,
 * looks the tool up by alias, then invokes handle. Any null along the way makes fireTool return
 * false. It returns true only after the handle invoke returns and the alias is logged.
 */
package com.calrira.wiz;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * More：反射取 ToolEntryHelper 实例，按 alias 取出工具并调用其 handle()。
 */
public final class More {
    public static final More INSTANCE = new More();

    private More() {}

    public static final boolean fireTool(String alias) {
        Context sys;
        try {
            sys = Cfg.sysContext();
            if (sys == null) return false;
        } catch (Throwable t) { return false; }
        // The hooked loader, when set, is preferred over the system context's loader for finding
        // the helper class.
        ClassLoader scl = Hooks.CL != null ? Hooks.CL : sys.getClassLoader();
        Class<?> h = Rt.cls(scl, "com.oplus.smartsidebar.panelview.edgepanel.data.entrybeans.ToolEntryHelper");
        if (h == null) return false;
        // 优先取现有实例的方法，不存在时用创建方法
        Method ai = Rt.methodByName(h, "getActiveInstance", 0);
        // If neither accessor method exists, false is returned before any invoke.
        if (ai == null) ai = Rt.methodByName(h, "createAndGetInstance", 0);
        if (ai == null) return false;
        Object inst = Rt.invoke(ai, null, null);
        if (inst == null) return false;
        Method getT = Rt.method(inst.getClass(), "getToolByAlias", new Class[]{String.class});
        if (getT == null) return false;
        Object tool = Rt.invoke(getT, inst, new Object[]{alias});
        if (tool == null) return false;
        Method handle = Rt.methodByName(tool.getClass(), "handle", 0);
        if (handle == null) return false;
        try {
            Rt.invoke(handle, tool, null);
            SLog.i("More: tool fired alias=" + alias);
            return true;
        } catch (Throwable t) { return false; }
    }
}
