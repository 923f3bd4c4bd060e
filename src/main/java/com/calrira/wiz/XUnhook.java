/*
 * Wraps an Xposed hook handle so callers can unhook, inspect or replace a hook without handling
 * exceptions; each method checks for a null handle first and turns any Throwable into a no-op or a
 * null result.
 */
package com.calrira.wiz;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;

/** 钩子句柄的包装，提供「取消钩子」「获取目标 Executable」「替换回调」等操作；各操作出错时都被吞掉。 */
public final class XUnhook {

    /**
     * Null when built by the no-argument constructor, in which case every method does nothing or
     * returns null.
     */
    private final XposedInterface.HookHandle handle;

    public XUnhook(XposedInterface.HookHandle h) { this.handle = h; }

    public XUnhook() { this(null); }

    /** 取消此钩子；句柄为空或出错时什么也不做。 */
    public void unhook() {
        if (handle == null) return;
        try {
            handle.unhook();
        } catch (Throwable ignored) {
        }
    }

    /** 获取被钩的原目标 Executable；句柄为空或出错时返回 null。 */
    public Executable getExecutable() {
        if (handle == null) return null;
        try {
            return handle.getExecutable();
        } catch (Throwable t) {
            return null;
        }
    }

    /** 返回钩子 id；句柄为空或出错时返回 null。 */
    public String getId() {
        if (handle == null) return null;
        try {
            return handle.getId();
        } catch (Throwable t) {
            return null;
        }
    }

    /** 替换此钩子的回调，返回新 [XUnhook]；句柄为空或出错时返回 null。 */
    public XUnhook replace(XposedInterface.Hooker hooker) {
        if (handle == null) return null;
        try {
            XposedInterface.HookHandle h = handle.replaceHook(hooker);
            // A null handle from replaceHook yields null rather than an inert wrapper.
            return h != null ? new XUnhook(h) : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
