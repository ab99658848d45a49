/* Stand-in for the ironSource mediation SDK's plugin data (not served): the game-engine plugin the SDK runs under, if any. */
package unnamed;

public final class PluginData {
    private static final PluginData INSTANCE = new PluginData();
    private String pluginType;
    private String pluginVersion;

    public static PluginData getInstance() {
        return INSTANCE;
    }

    public String getPluginType() {
        return pluginType;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }
}
