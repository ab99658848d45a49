/* Stand-in for the ironSource mediation SDK's ProviderSettings (not served): one ad network instance as the server configured it. */
package unnamed;

import org.json.JSONObject;

public class ProviderSettings {
    private final String providerInstanceName;
    private final String adapterName;
    private final String alternateAdapterName;
    private final JSONObject adUnitSettings;

    public ProviderSettings(String providerInstanceName, String adapterName, String alternateAdapterName, JSONObject adUnitSettings) {
        this.providerInstanceName = providerInstanceName;
        this.adapterName = adapterName;
        this.alternateAdapterName = alternateAdapterName;
        this.adUnitSettings = adUnitSettings;
    }

    public String getProviderInstanceName() {
        return providerInstanceName;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public String getAlternateAdapterName() {
        return alternateAdapterName;
    }

    public boolean usesAlternateAdapter() {
        return alternateAdapterName != null && alternateAdapterName.length() > 0;
    }

    public JSONObject getAdUnitSettings() {
        return adUnitSettings;
    }
}
