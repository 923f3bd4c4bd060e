/*
 * Passes each loaded package to Boot.dispatch, and only when that returns normally tries Web's
 * hook with the package name and class loader, ignoring any failure from it.
 */
package com.calrira.wiz;

/**
 * Module：包加载入口，先交给 Boot 分发，成功后再尝试挂 Web。
 */
public final class Module {
    public void handleLoadPackage(LPP lpparam) {
        try {
            Boot.dispatch(lpparam);
        } catch (Throwable t) {
            SLog.e("calrira: handleLoadPackage 异常", t);
            return;
        }
        try { Web.Companion.tryHook(lpparam.packageName, lpparam.classLoader); } catch (Throwable ignore) {}
    }
}
