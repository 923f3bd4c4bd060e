/*
 * The constructor publishes itself to XBridge and attaches remote config before any load callback
 * runs. Afterwards the system server (as package "android") and each loaded package get a fresh
 * Module, fed an LPP that carries the module-load process name.
 */
package com.calrira.wiz

import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule

/**
 * 框架加载的入口（META-INF/xposed/java_init.list）：发布框架接口，接上远程 prefs，
 * 再把每个作用域内的包交给 Module。
 */
class ModuleEntry(base: XposedInterface, param: XposedModule.ModuleLoadedParam) : XposedModule(base, param) {
    private val processName: String = param.processName ?: ""

    init {
        XBridge.xp = this
        Cfg.attachRemote(this)
    }

    override fun onSystemServerLoaded(param: XposedModule.SystemServerLoadedParam) {
        Module().handleLoadPackage(LPP("android", processName, param.classLoader))
    }

    override fun onPackageLoaded(param: XposedModule.PackageLoadedParam) {
        Module().handleLoadPackage(LPP(param.packageName, processName, param.classLoader))
    }
}
