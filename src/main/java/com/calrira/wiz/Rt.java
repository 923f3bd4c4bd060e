package com.calrira.wiz;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 反射工具：按类名取类、按名字/参数取方法与字段（沿父类向上找，结果缓存），宽松调用。
 * 找不到类、方法或字段时返回 null；被调方法自己抛出的异常原样抛给调用方，带 Q 的版本一律吞掉。
 */
public final class Rt {
    private Rt() {}

    /** 缓存里表示"找过但没有"的占位 */
    private static final Object MISS = new Object();
    private static final ConcurrentHashMap<Class<?>, ConcurrentHashMap<String, Object>> CACHE = new ConcurrentHashMap<>();
    private static final AtomicInteger hits = new AtomicInteger(), misses = new AtomicInteger(), errs = new AtomicInteger();

    private static ConcurrentHashMap<String, Object> cacheOf(Class<?> c) {
        ConcurrentHashMap<String, Object> m = CACHE.get(c);
        if (m == null) {
            CACHE.putIfAbsent(c, new ConcurrentHashMap<>());
            m = CACHE.get(c);
        }
        return m;
    }

    /** 按 loader 取类，不初始化；loader 为 null 时用本模块的 loader。 */
    public static Class<?> cls(ClassLoader cl, String name) {
        if (name == null) return null;
        try {
            return Class.forName(name, false, cl != null ? cl : Rt.class.getClassLoader());
        } catch (Throwable t) {
            misses.incrementAndGet();
            return null;
        }
    }

    /** 名字相同、参数个数为 argc 的第一个方法（argc < 0 不限个数）。 */
    public static Method methodByName(Class<?> c, String name, int argc) {
        if (c == null || name == null) return null;
        String key = name + "/" + argc;
        ConcurrentHashMap<String, Object> cache = cacheOf(c);
        Object v = cache.get(key);
        if (v != null) {
            hits.incrementAndGet();
            return v == MISS ? null : (Method) v;
        }
        Method found = null;
        for (Method m : methodsNamed(c, name)) {
            if (argc < 0 || m.getParameterCount() == argc) { found = m; break; }
        }
        if (found == null) misses.incrementAndGet();
        cache.put(key, found != null ? found : MISS);
        return found;
    }

    /** 按精确参数类型取方法。 */
    public static Method method(Class<?> c, String name, Class<?>... types) {
        if (c == null || name == null) return null;
        Class<?>[] ts = types != null ? types : new Class<?>[0];
        StringBuilder key = new StringBuilder(name).append('(');
        for (Class<?> t : ts) key.append(t == null ? "?" : t.getName()).append(',');
        ConcurrentHashMap<String, Object> cache = cacheOf(c);
        Object v = cache.get(key.toString());
        if (v != null) {
            hits.incrementAndGet();
            return v == MISS ? null : (Method) v;
        }
        Method found = null;
        for (Class<?> k = c; k != null && found == null; k = k.getSuperclass()) {
            try {
                found = k.getDeclaredMethod(name, ts);
                found.setAccessible(true);
            } catch (Throwable t) {
                found = null;
            }
        }
        if (found == null) misses.incrementAndGet();
        cache.put(key.toString(), found != null ? found : MISS);
        return found;
    }

    /** 读字段（实例字段沿父类找；o 为 Class 时读静态字段）。 */
    public static Object get(Object o, String field) {
        if (o == null || field == null) return null;
        Field f = field(o instanceof Class ? (Class<?>) o : o.getClass(), field);
        if (f == null) return null;
        try {
            return f.get(o instanceof Class ? null : o);
        } catch (Throwable t) {
            errs.incrementAndGet();
            return null;
        }
    }

    /** 调无参方法；方法不存在返回 null。 */
    public static Object callNoArg(Object o, String name) {
        if (o == null) return null;
        Method m = methodByName(o.getClass(), name, 0);
        if (m == null) return null;
        return invoke(m, o);
    }

    /** callNoArg 的安静版：任何失败都返回 null。 */
    public static Object callNoArgQ(Object o, String name) {
        try {
            return callNoArg(o, name);
        } catch (Throwable t) {
            errs.incrementAndGet();
            return null;
        }
    }

    /**
     * 按名字与实参个数找方法并调用，参数类型不预先比对：同名同参数个数的逐个试，实参不合的跳过。
     * 实参全为 null 而没有同个数的方法时，改找无参方法。找不到返回 null。
     */
    public static Object callLoose(Object o, String name, Object... args) {
        if (o == null || name == null) return null;
        Object[] a = unwrap(args);
        List<Method> ms = methodsNamed(o.getClass(), name);
        for (Method m : ms) {
            if (m.getParameterCount() != a.length) continue;
            try {
                return m.invoke(o, a);
            } catch (IllegalArgumentException e) {
                // 实参与这个重载不合，试下一个
            } catch (InvocationTargetException e) {
                throw rethrow(e.getCause());
            } catch (Throwable t) {
                errs.incrementAndGet();
                return null;
            }
        }
        if (a.length > 0 && allNull(a)) {
            for (Method m : ms) {
                if (m.getParameterCount() == 0) return invoke(m, o);
            }
        }
        misses.incrementAndGet();
        return null;
    }

    /** 调用方法：m 为 null 返回 null；被调方法抛出的异常原样抛出。 */
    public static Object invoke(Method m, Object target, Object... args) {
        if (m == null) return null;
        try {
            m.setAccessible(true);
            return m.invoke(target, fit(m.getParameterTypes(), args));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /** invoke 的安静版。 */
    public static Object invokeQ(Method m, Object target, Object... args) {
        try {
            return invoke(m, target, args);
        } catch (Throwable t) {
            errs.incrementAndGet();
            return null;
        }
    }

    /** 按实参个数找构造函数并创建实例；没有合适的构造函数或构造失败返回 null。 */
    public static Object newInstance(Class<?> c, Object... args) {
        if (c == null) return null;
        Object[] a = unwrap(args);
        for (Constructor<?> k : c.getDeclaredConstructors()) {
            if (k.getParameterCount() != a.length) continue;
            try {
                k.setAccessible(true);
                return k.newInstance(a);
            } catch (Throwable t) {
                // 实参不合或构造抛出：试下一个
            }
        }
        misses.incrementAndGet();
        return null;
    }

    /** 当前进程的系统 Context。 */
    public static Context ctx() {
        return Ctx.get();
    }

    /** 诊断用：缓存的类数与命中、未找到、出错次数。 */
    public static String stat() {
        return "cls=" + CACHE.size() + " hit=" + hits.get() + " miss=" + misses.get() + " err=" + errs.get();
    }

    // ---- 内部 ----

    private static List<Method> methodsNamed(Class<?> c, String name) {
        String key = "*" + name;
        ConcurrentHashMap<String, Object> cache = cacheOf(c);
        Object v = cache.get(key);
        if (v instanceof List) {
            @SuppressWarnings("unchecked") List<Method> l = (List<Method>) v;
            return l;
        }
        ArrayList<Method> out = new ArrayList<>();
        // 子类的在前，所以子类覆写的同名方法先被试到
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                for (Method m : k.getDeclaredMethods()) {
                    if (!m.getName().equals(name)) continue;
                    m.setAccessible(true);
                    out.add(m);
                }
            } catch (Throwable ignored) {
            }
        }
        cache.put(key, out);
        return out;
    }

    private static Field field(Class<?> c, String name) {
        String key = "." + name;
        ConcurrentHashMap<String, Object> cache = cacheOf(c);
        Object v = cache.get(key);
        if (v != null) {
            hits.incrementAndGet();
            return v == MISS ? null : (Field) v;
        }
        Field found = null;
        for (Class<?> k = c; k != null && found == null; k = k.getSuperclass()) {
            try {
                found = k.getDeclaredField(name);
                found.setAccessible(true);
            } catch (Throwable t) {
                found = null;
            }
        }
        if (found == null) misses.incrementAndGet();
        cache.put(key, found != null ? found : MISS);
        return found;
    }

    /** null 实参表当作没有实参；Kotlin 未展开传来的单个数组当作实参表本身。 */
    private static Object[] unwrap(Object[] args) {
        if (args == null) return new Object[0];
        if (args.length == 1 && args[0] instanceof Object[]) return (Object[]) args[0];
        return args;
    }

    /** 把实参表对到方法的参数个数上：无参方法不带实参，单个 null 给单参数方法当作一个 null。 */
    private static Object[] fit(Class<?>[] types, Object[] args) {
        if (types.length == 0) return new Object[0];
        if (args == null) return new Object[types.length];
        if (args.length == 1 && args[0] instanceof Object[]
                && !(types.length == 1 && types[0].isInstance(args[0]))) {
            return (Object[]) args[0];
        }
        return args;
    }

    private static boolean allNull(Object[] a) {
        for (Object o : a) if (o != null) return false;
        return true;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }
}
