/*
 * Discovers startup components listed in a Bundle and runs them in dependency order, caching each
 * result. getInstance must supply the process-wide instance first. discoverComponents then selects
 * the bundle keys whose value equals a resource string, loads those keys as classes, and keeps
 * those assignable to b_2. It then calls initializeComponent on each one. initializeComponent
 * builds a component, recursively initializes its dependencies, calls a(Context) and stores the
 * returned value. A shared set of in-progress classes catches dependency cycles.
 */
package initializer;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import initializer.b_2;

public final class AppInitializer {

    /**
     * Guards creation of sInstance. The field is volatile so the unlocked first check in
     * getInstance sees a fully built object.
     */
    public static final Object sLock = new Object();
    public static volatile AppInitializer sInstance = null;
    public final Context mContext;
    /**
     * Maps each component class to the value its a(Context) returned, and acts as the "already
     * done" cache.
     */
    public final HashMap mDiscovered;
    /**
     * Holds the component classes selected from the bundle, not their results.
     */
    public final HashSet mInitialized;

    public AppInitializer(Context context) {
        // Keeps the application context rather than the caller's context, so the singleton does
        // not hold on to a shorter-lived one.
        this.mContext = context.getApplicationContext();
        this.mInitialized = new HashSet();
        this.mDiscovered = new HashMap();
    }

    /**
     * Double-checked locking: only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    public final void discoverComponents(Bundle bundle) {
        String string = this.mContext.getString(2131951795);
        // A null bundle is a no-op.
        if (bundle != null) {
            try {
                // One in-progress set is shared across all top-level components. Each successful
                // initialization removes its class again.
                HashSet hashSet = new HashSet();
                for (String str : bundle.keySet()) {
                    // getString with a null default yields null for absent or non-string values,
                    // so such keys never match.
                    if (string.equals(bundle.getString(str, null))) {
                        Class cls = Class.forName(str);
                        // Classes that are not b_2 components are skipped silently.
                        if (b_2.class.isAssignableFrom(cls)) {
                            this.mInitialized.add(cls);
                        }
                    }
                }
                Iterator it = this.mInitialized.iterator();
                while (it.hasNext()) {
                    initializeComponent((Class) it.next(), hashSet);
                }
            } catch (ClassNotFoundException e) {
                // A key naming a class that cannot be loaded aborts discovery with a
                // StartupException.
                throw new StartupException(e);
            }
        }
    }

    /**
     * Returns the cached result if cls is in mDiscovered. Otherwise it instantiates cls with its
     * no-argument constructor and initializes its dependencies first. It then calls a(mContext)
     * and caches that result. Example: if A depends on B and B depends on A, then A is added, B is
     * added, and B's dependency A is found in progress. The IllegalStateException is caught inside
     * B's try and wrapped in a StartupException, and A's catch wraps it again.
     */
    public final Object initializeComponent(Class cls, HashSet hashSet) {
        boolean tracing = U0.a_2.k();
        try {
            if (tracing) {
                U0.a_2.c(cls.getSimpleName());
            }
            // Classes still being initialized further up the call chain indicate a dependency cycle
            if (hashSet.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            } else if (!this.mDiscovered.containsKey(cls)) {
                hashSet.add(cls);
                try {
                    // A missing or inaccessible no-argument constructor, or a constructor that
                    // throws, surfaces as a StartupException.
                    b_2 component = (b_2) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            // Dependencies that are already cached are skipped. Their results are
                            // not passed in, but they remain available in mDiscovered.
                            if (!this.mDiscovered.containsKey(dependency)) {
                                initializeComponent(dependency, hashSet);
                            }
                        }
                    }
                    Object result = component.a(this.mContext);
                    // The class leaves the in-progress set and is cached only after a(Context)
                    // succeeds. If a component fails, it is neither cached nor removed.
                    hashSet.remove(cls);
                    this.mDiscovered.put(cls, result);
                    return result;
                } catch (Throwable th2) {
                    throw new StartupException(th2);
                }
            } else {
                return this.mDiscovered.get(cls);
            }
        } finally {
            Trace.endSection();
        }
    }
}
