/*
 * getLifecycleObserver passes through objects that already implement an observer interface, then
 * asks getCallbackType how the object's class should be observed. For GENERATED_CALLBACK it
 * instantiates one adapter per constructor cached for that class; for anything else it builds a
 * reflection-based observer. Both the callback type and the adapter constructors are memoised per
 * class in two static HashMaps. computeCallbackType fills them recursively, resolving superclass
 * and interfaces before storing a class's own entry.
 */
package unnamed;

import android.arch.lifecycle.CompositeGeneratedAdaptersObserver;
import android.arch.lifecycle.FullLifecycleObserver;
import android.arch.lifecycle.FullLifecycleObserverAdapter;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.ReflectiveGenericLifecycleObserver;
import android.arch.lifecycle.SingleGeneratedAdapterObserver;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps arbitrary objects into lifecycle observers, preferring generated adapters
 * and falling back to reflection.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LifecyclingHelper {

    private static final int REFLECTIVE_CALLBACK = 1;
    private static final int GENERATED_CALLBACK = 2;

    @NonNull
    static GenericLifecycleObserver getLifecycleObserver(Object object) {
        // FullLifecycleObserver is tested first, so an object implementing both interfaces is
        // wrapped in the adapter rather than returned as is.
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        final Class<?> klass = object.getClass();
        // For GENERATED_CALLBACK, getCallbackType also guarantees that adapterConstructors holds a
        // list for klass, which the get below relies on.
        int type = getCallbackType(klass);
        if (type == GENERATED_CALLBACK) {
            List<Constructor<? extends GeneratedAdapter>> constructors =
                    adapterConstructors.get(klass);
            // A single constructor, either the class's own adapter or exactly one inherited,
            // avoids the composite wrapper.
            if (constructors.size() == 1) {
                GeneratedAdapter generatedAdapter = createGeneratedAdapter(
                        constructors.get(0), object);
                return new SingleGeneratedAdapterObserver(generatedAdapter);
            }
            // Several constructors come from a superclass plus interfaces. Each is built with the
            // same object in list order: superclass adapters first, then interfaces in
            // getInterfaces order.
            GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
            for (int i = 0; i < constructors.size(); i++) {
                adapters[i] = createGeneratedAdapter(constructors.get(i), object);
            }
            return new CompositeGeneratedAdaptersObserver(adapters);
        }
        return new ReflectiveGenericLifecycleObserver(object);
    }

    private static GeneratedAdapter createGeneratedAdapter(
            Constructor<? extends GeneratedAdapter> constructor, Object object) {
        //noinspection TryWithIdenticalCatches
        try {
            // Every reflective failure of newInstance is rethrown unchecked, so a broken adapter
            // surfaces when the observer is created.
            return constructor.newInstance(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    private static Constructor<? extends GeneratedAdapter> findGeneratedConstructor(
            Class<?> klass) {
        try {
            Package aPackage = klass.getPackage();
            // A class in the default package has a null or empty package name, so its adapter is
            // then looked up under the bare adapter name.
            String fullPackage = aPackage != null ? aPackage.getName() : "";
            String name = klass.getCanonicalName();
            final boolean hasPackage = !fullPackage.isEmpty();


            if (hasPackage) {
                // The package prefix and its dot are stripped so that only the nested-class part
                // is flattened. For example, a.b.Outer.Inner in package a.b becomes Outer.Inner,
                // and the lookup is for a.b.Outer_Inner_LifecycleAdapter.
                name = name.substring(fullPackage.length() + 1);
            }
            String adapterName = getAdapterName(name);
            final String fullClassName = hasPackage ? fullPackage + "." + adapterName : adapterName;
            @SuppressWarnings("unchecked")
            final Class<? extends GeneratedAdapter> aClass =
                    (Class<? extends GeneratedAdapter>) Class.forName(fullClassName);
            // The adapter must declare a constructor taking exactly klass, and setAccessible lets
            // a non-public one be called.
            Constructor<? extends GeneratedAdapter> constructor =
                    aClass.getDeclaredConstructor(klass);
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            // No adapter class is not an error here. A null return sends computeCallbackType on to
            // check lifecycle methods and supertypes.
            return null;
        } catch (NoSuchMethodException e) {
            // this should not happen
            throw new RuntimeException(e);
        }
    }

    public static String getAdapterName(String className) {
        // Dots become underscores: "Outer.Inner" gives "Outer_Inner_LifecycleAdapter".
        return className.replace(".", "_") + "_LifecycleAdapter";
    }

    /**
     * Cached callback type per class
     */
    private static Map<Class, Integer> callbackTypes = new HashMap<>();

    /**
     * Generated adapter constructors of classes that use generated adapters
     */
    private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> adapterConstructors =
            new HashMap<>();

    private static int getCallbackType(Class<?> klass) {
        // The first call for a class computes and stores its type, and later calls reuse it.
        // Recursive calls for supertypes populate the cache too.
        if (callbackTypes.containsKey(klass)) {
            return callbackTypes.get(klass);
        }
        int type = computeCallbackType(klass);
        callbackTypes.put(klass, type);
        return type;
    }

    /**
     * A class uses generated adapters if it has its own generated adapter, or if it has no
     * lifecycle methods of its own and its superclass and interfaces that are lifecycle
     * observers all use generated adapters. Otherwise reflection is used.
     */
    private static int computeCallbackType(Class<?> klass) {
        // Anonymous and local classes have no canonical name, so no adapter name can be formed and
        // they always use reflection.
        if (klass.getCanonicalName() == null) {
            return REFLECTIVE_CALLBACK;
        }
        Constructor<? extends GeneratedAdapter> constructor = findGeneratedConstructor(klass);
        if (constructor != null) {
            // A class's own adapter wins outright and is the only constructor stored for it.
            adapterConstructors.put(klass, Collections
                    .<Constructor<? extends GeneratedAdapter>>singletonList(constructor));
            return GENERATED_CALLBACK;
        }


        final ClassInfoCache info = ClassInfoCache.instance;
        // If hasLifecycleMethods reports true for klass, reflection is chosen without looking at
        // any supertype.
        if (info.hasLifecycleMethods(klass)) {
            return REFLECTIVE_CALLBACK;
        }
        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> constructors = null;

        // The superclass is resolved first, recursively and with caching, and a reflective
        // superclass makes this class reflective. Its list is copied so the addAll below never
        // changes the superclass's stored entry.
        if (isLifecycleObserver(superclass)) {
            if (getCallbackType(superclass) == REFLECTIVE_CALLBACK) {
                return REFLECTIVE_CALLBACK;
            }
            constructors = new ArrayList<>(adapterConstructors.get(superclass));
        }

        // Interfaces get the same treatment: any reflective one makes the class reflective, and
        // their constructors are appended after the superclass's.
        for (Class<?> intrfc : klass.getInterfaces()) {
            if (!isLifecycleObserver(intrfc)) {
                continue;
            }
            if (getCallbackType(intrfc) == REFLECTIVE_CALLBACK) {
                return REFLECTIVE_CALLBACK;
            }
            if (constructors == null) {
                constructors = new ArrayList<>();
            }
            constructors.addAll(adapterConstructors.get(intrfc));
        }
        // constructors stays null when neither the superclass nor any interface is a lifecycle
        // observer, and the class then falls through to reflection.
        if (constructors != null) {
            adapterConstructors.put(klass, constructors);
            return GENERATED_CALLBACK;
        }
        return REFLECTIVE_CALLBACK;

    }

    private static boolean isLifecycleObserver(Class<?> klass) {
        // The null check covers getSuperclass, which returns null for interfaces and for Object.
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }
}
