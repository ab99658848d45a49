/* Stand-in for the ironSource mediation SDK's AuctionHandler (not served). There is no auction server: the waterfall is the bidders
   with their bidding data, then the other instances, in the order given. */
package unnamed;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuctionHandler {
    private final String adUnit;

    public AuctionHandler(Activity activity, String adUnit, String endpoint, long timeoutMillis) {
        this.adUnit = adUnit;
    }

    public void executeAuction(Map<String, Object> biddingData, List<String> instanceIds, int trials, AuctionListener listener) {
        List<AuctionResponseItem> waterfall = new ArrayList<AuctionResponseItem>();
        for (Map.Entry<String, Object> bidder : biddingData.entrySet()) {
            waterfall.add(new AuctionResponseItem(bidder.getKey(), String.valueOf(bidder.getValue())));
        }
        for (String instanceId : instanceIds) {
            waterfall.add(new AuctionResponseItem(instanceId, null));
        }
        listener.onAuctionResult(true, waterfall, "", 0, null, 0);
    }

    public void reportImpression(AuctionResponseItem item) {
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, adUnit + " impression " + (item == null ? null : item.getInstanceId()), 0);
    }
}
