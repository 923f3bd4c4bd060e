/*
 * Immutable holder of package name, process name and class loader. ModuleEntry passes an empty
 * process name when none is given.
 */
package com.calrira.wiz;

/** 已加载包的参数：包名、进程名（可能为空）与类加载器，由模块入口为每个包构造。 */
public final class LPP {
    public final String packageName;
    public final String processName;
    public final ClassLoader classLoader;

    public LPP(String packageName, String processName, ClassLoader classLoader) {
        this.packageName = packageName;
        this.processName = processName;
        this.classLoader = classLoader;
    }
}
