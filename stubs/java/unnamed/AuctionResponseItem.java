/* Stand-in for the ironSource mediation SDK's AuctionResponseItem (not served): one instance of the auction's waterfall. */
package unnamed;

public class AuctionResponseItem {
    private final String instanceId;
    private final String serverData;

    public AuctionResponseItem(String instanceId, String serverData) {
        this.instanceId = instanceId;
        this.serverData = serverData;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getServerData() {
        return serverData;
    }
}
