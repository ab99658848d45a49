/* Stand-in for the ironSource mediation SDK's IronSourceObject (not served): the loaded adapters and the user data the app set. */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MediationContext {
    private static final MediationContext INSTANCE = new MediationContext();
    private final List<ProviderAdapter> adapters = new ArrayList<ProviderAdapter>();
    /**
     * Nothing here sets these fields, so each getter gives null, unlike the ironSource SDK, where
     * calls such as IronSource.setConsent and setDynamicUserId store them.
     */
    private Integer age;
    private String gender;
    private String mediationSegment;
    private Boolean consent;
    private String dynamicUserId;
    private Map<String, String> customParams;

    public static MediationContext getInstance() {
        return INSTANCE;
    }

    public synchronized ProviderAdapter getLoadedAdapter(String providerName) {
        for (ProviderAdapter adapter : adapters) {
            if (adapter.getProviderName().equals(providerName)) {
                return adapter;
            }
        }
        return null;
    }

    public synchronized void addAdapter(ProviderAdapter adapter) {
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    public Integer getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getMediationSegment() {
        return mediationSegment;
    }

    public Boolean getConsent() {
        return consent;
    }

    public String getDynamicUserId() {
        return dynamicUserId;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }
}
