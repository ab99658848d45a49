/* Stand-in for the ironSource mediation SDK's ApplicationConfiguration (not served): the auction settings. */
package unnamed;

public class ApplicationConfig {
    private final String auctionEndpoint;
    private final long auctionTimeout;
    private final long initialAuctionDelay;
    private final long auctionRetryDelay;

    public ApplicationConfig(String auctionEndpoint, long auctionTimeout, long initialAuctionDelay, long auctionRetryDelay) {
        this.auctionEndpoint = auctionEndpoint;
        this.auctionTimeout = auctionTimeout;
        this.initialAuctionDelay = initialAuctionDelay;
        this.auctionRetryDelay = auctionRetryDelay;
    }

    public String getAuctionEndpoint() {
        return auctionEndpoint;
    }

    public long getAuctionTimeout() {
        return auctionTimeout;
    }

    public long getInitialAuctionDelay() {
        return initialAuctionDelay;
    }

    public long getAuctionRetryDelay() {
        return auctionRetryDelay;
    }
}
