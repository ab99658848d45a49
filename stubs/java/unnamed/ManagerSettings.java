/* Stand-in for the ironSource mediation SDK's RewardedVideoConfigurations (not served). */
package unnamed;

public class ManagerSettings {
    private final int maxLoadingSmashes;
    private final int loadTimeoutSeconds;
    private final ApplicationConfig applicationConfig;

    public ManagerSettings(int maxLoadingSmashes, int loadTimeoutSeconds, ApplicationConfig applicationConfig) {
        this.maxLoadingSmashes = maxLoadingSmashes;
        this.loadTimeoutSeconds = loadTimeoutSeconds;
        this.applicationConfig = applicationConfig;
    }

    public int getMaxLoadingSmashes() {
        return maxLoadingSmashes;
    }

    public int getLoadTimeoutSeconds() {
        return loadTimeoutSeconds;
    }

    public ApplicationConfig getApplicationConfig() {
        return applicationConfig;
    }
}
