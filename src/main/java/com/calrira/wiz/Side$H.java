/*
 * Runs before the hooked method. When the first argument equals one fixed package name, it sets
 * the call's result to false; otherwise the call is left alone.
 */
package com.calrira.wiz;

public final class Side$H extends XMH {
    public static final int $stable = XMH.$stable;

    // Lets the side panel open while WeChat is in the foreground
    @Override
    public void beforeHookedMethod(XMP xmp) {
        Object[] objArr;
        try {
            objArr = xmp.args;
        } catch (Throwable unused) {
            // If args cannot be read, the call proceeds unchanged.
            return;
        }
        // With no arguments, the result is left as it is.
        if (objArr.length != 0) {
            String packageName = (String) objArr[0];
            if (packageName != null && "com.tencent.mm".equals(packageName)) {
                SLog.i("Side: 微信在前台, 侧边栏放行");
                xmp.setResult(Boolean.FALSE);
            }
        }
    }
}
