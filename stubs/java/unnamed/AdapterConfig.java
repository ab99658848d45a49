/* Stand-in for the ironSource mediation SDK's AdapterConfig (not served): an instance's settings as its adapter reads them. */
package unnamed;

import org.json.JSONObject;

public class AdapterConfig {
    private final ProviderSettings providerSettings;
    private final JSONObject settings;

    public AdapterConfig(ProviderSettings providerSettings, JSONObject settings) {
        this.providerSettings = providerSettings;
        this.settings = settings;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public boolean isBidding() {
        return settings.optBoolean("isBidder");
    }

    public int getPriority() {
        return settings.optInt("priority");
    }

    public String getInstanceId() {
        return settings.optString("instanceId", providerSettings.getProviderInstanceName());
    }

    public String getSubProviderId() {
        return settings.optString("spId");
    }

    public String getProviderName() {
        return providerSettings.getAdapterName();
    }
}
