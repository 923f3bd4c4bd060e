/*
 * Resolves, for each observer class, a callback type and caches it in observerTypeCache. The type
 * is 2 when a list of adapter constructors is stored for the class in callbacksByClass, and 1
 * otherwise. resolveCallbackType first looks for a class named after the observer with a
 * _LifecycleAdapter suffix, then checks for annotated methods, and otherwise merges the
 * constructor lists of observer superclasses and interfaces, resolving each recursively.
 * createAdapter invokes one such constructor on an observer.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ObserverTypeResolver {

    public static final HashMap observerTypeCache = new HashMap();

    public static final HashMap callbacksByClass = new HashMap();

    public static void createAdapter(Constructor constructor, ObserverMarker observer) {
        try {
            constructor.newInstance(observer);
            // The created adapter is never of the expected type here.
            throw new ClassCastException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }

    public static int resolveCallbackType(Class cls) {
        int i;
        boolean hasLifecycleMethods;
        List adapterConstructors;
        Method[] declaredMethods;
        HashMap typeCache = observerTypeCache;
        // A cache hit returns at once. Every path below that returns also stores its result, so
        // each class is resolved at most once.
        Integer cached = (Integer) typeCache.get(cls);
        if (cached != null) {
            return cached;
        }

        // Anonymous and local classes have no canonical name, so they get type 1 with no adapter
        // lookup.
        if (cls.getCanonicalName() == null) {
            i = 1;
        } else {
            Object obj;
            try {
                Package pkg = cls.getPackage();
                String canonicalName = cls.getCanonicalName();
                String name = pkg != null ? pkg.getName() : "";
                // Example: for a nested class a.b.Outer.Inner in package a.b, simpleName is
                // Outer.Inner, dots become underscores, and the lookup name is
                // a.b.Outer_Inner_LifecycleAdapter. When there is no package, the prefix and its
                // dot are dropped.
                String simpleName = !name.isEmpty() ? canonicalName.substring(name.length() + 1) : canonicalName;
                String adapterName = NumberParser.replace(simpleName, ".", "_");
                String str = (name.isEmpty() ? adapterName : name + "." + adapterName) + "_LifecycleAdapter";
                Class<?> adapterClass = Class.forName(str);
                // The adapter must declare a constructor taking exactly the observer class. If the
                // adapter exists without one, the NoSuchMethodException becomes a RuntimeException
                // rather than falling back.
                Constructor<?> declaredConstructor = adapterClass.getDeclaredConstructor(cls);
                if (!declaredConstructor.isAccessible()) {
                    declaredConstructor.setAccessible(true);
                }
                obj = declaredConstructor;
            } catch (ClassNotFoundException e) {
                obj = null;
            } catch (NoSuchMethodException e2) {
                throw new RuntimeException(e2);
            }
            if (obj != null) {
                // A found adapter is stored as a one-element constructor list.
                callbacksByClass.put(cls, ListFactory.listOf(obj));
                i = 2;
            } else {
                CallbackInfoCache infoCache = CallbackInfoCache.instance;
                HashMap methodsCache = infoCache.hasLifecycleMethods;
                // Only a negative result is stored in this map here. A positive result goes
                // through infoCache.createInfo with the full method array.
                Boolean cachedFlag = (Boolean) methodsCache.get(cls);
                if (cachedFlag == null) {
                    try {
                        declaredMethods = cls.getDeclaredMethods();
                    } catch (NoClassDefFoundError e3) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e3);
                    }

                    hasLifecycleMethods = false;
                    // One annotated method is enough, so the loop stops at the first one.
                    for (Method method : declaredMethods) {
                        LifecycleEventAnnotation annotation = (LifecycleEventAnnotation) method.getAnnotation(LifecycleEventAnnotation.class);
                        if (annotation != null) {

                            infoCache.createInfo(cls, declaredMethods);
                            hasLifecycleMethods = true;
                            break;
                        }
                    }

                    if (!hasLifecycleMethods) {
                        methodsCache.put(cls, Boolean.FALSE);
                    }
                } else {
                    hasLifecycleMethods = cachedFlag.booleanValue();
                }
                if (hasLifecycleMethods) {
                    i = 1;
                } else {
                    Class superclass = cls.getSuperclass();
                    // Only a superclass that implements ObserverMarker contributes. Otherwise the
                    // list starts as null.
                    if (superclass == null || !ObserverMarker.class.isAssignableFrom(superclass)) {
                        adapterConstructors = null;
                    } else {
                        // If any observer ancestor resolves to type 1, this class does too, and
                        // the merge is abandoned.
                        if (resolveCallbackType(superclass) == 1) {
                            typeCache.put(cls, 1);
                            return 1;
                        }
                        Object obj2 = callbacksByClass.get(superclass);

                        // Copies the superclass's list, so adding interface constructors doesn't
                        // alter the superclass's cached entry.
                        adapterConstructors = new ArrayList((Collection) obj2);
                    }
                    for (Class iface : cls.getInterfaces()) {
                        if (iface != null && ObserverMarker.class.isAssignableFrom(iface)) {
                            if (resolveCallbackType(iface) == 1) {
                                typeCache.put(cls, 1);
                                return 1;
                            }
                            if (adapterConstructors == null) {
                                adapterConstructors = new ArrayList();
                            }
                            Object obj3 = callbacksByClass.get(iface);

                            adapterConstructors.addAll((Collection) obj3);
                        }
                    }
                    // A null list means no observer superclass or interface was found, so the
                    // class falls back to type 1.
                    if (adapterConstructors != null) {
                        callbacksByClass.put(cls, adapterConstructors);
                        i = 2;
                    } else {
                        i = 1;
                    }
                }
            }
        }
        typeCache.put(cls, i);
        return i;
    }
}
