/* Stand-in for the ironSource mediation SDK's AuctionHandler callback (not served). */
package unnamed;

import java.util.List;

public interface AuctionListener {
    void onAuctionResult(boolean success, List<AuctionResponseItem> waterfall, String auctionId, int errorCode, String errorMessage,
            long durationMillis);
}
