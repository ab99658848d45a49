/*
 * Resolves the adapter for a provider. An adapter already registered in the mediation context
 * under the instance name is reused; otherwise the adapter class is found by reflection and its
 * static startAdapter is called with that name. Loads are serialised on one lock, and any failure
 * is logged and turned into null, so callers must check the result.
 */
package unnamed;

import java.lang.reflect.Method;
import com.ironsource.mediationsdk.logger.Logger;

public class AdapterLoader {

    private static final Object lock = new Object();

    /**
     * 加载Adapter：优先使用已加载的实例，否则通过反射调用startAdapter方法获取
     * @param providerSettings
     * @return
     */
    public static ProviderAdapter loadAdapter2(ProviderSettings providerSettings) {
        synchronized (lock) { //makes sure only 1 adapter can be loaded at a time
            String className = providerSettings.getProviderInstanceName();
            // The alternate adapter name is used instead of the regular one when the provider
            // settings ask for it.
            String dependency = providerSettings.usesAlternateAdapter() ? providerSettings.getAlternateAdapterName() : providerSettings.getAdapterName();
            ProviderAdapter providerAdapter;
            try {
                providerAdapter = fetchAdapter(className, dependency);
                if (providerAdapter == null) {
                    return null;
                }
                // The logger is attached as log listener on every load, for reused and newly
                // started adapters alike.
                providerAdapter.setLogListener(LoggerManager.getInstance());
                return providerAdapter;
            } catch (Throwable e) {
                logInternalError("loadAdapter(" + className + ") " + e.getMessage());
                return null;
            }
        }
    }

    private static ProviderAdapter fetchAdapter(String className, String dependency) {
        try {
            //handle adapter found in mem
            ProviderAdapter foundAdapter = MediationContext.getInstance().getLoadedAdapter(className);
            if (foundAdapter != null) {
                return foundAdapter;
            }

            // Example: a dependency of Abc loads the class whose package ends in adapters.abc and
            // whose name is AbcAdapter.
            Class<?> networkAdapter = Class.forName("com.ironsource.adapters." + dependency.toLowerCase() +
                    "." + dependency + "Adapter");
            Method startAdapter = networkAdapter.getMethod("startAdapter", String.class);
            // startAdapter is static, so the receiver passed to invoke is ignored. The new adapter
            // is not registered here; the caller does that.
            return (ProviderAdapter) startAdapter.invoke(networkAdapter, className);
        } catch (Exception e) {
            logInternalError("getLoadedAdapterOrFetchByReflection " + e.getMessage());
            return null;
        }
    }

    private static void logInternalError(String text) {
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, text, 3);
    }
}
