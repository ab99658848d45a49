/* Stand-in for the ironSource mediation SDK's callback dispatcher (not served): the app sets no rewarded-video listener, so each
   callback goes to the log. */
package unnamed;

import com.ironsource.mediationsdk.logger.Logger;

public final class RewardedVideoCallbackDispatcher {
    private static final RewardedVideoCallbackDispatcher INSTANCE = new RewardedVideoCallbackDispatcher();

    public static RewardedVideoCallbackDispatcher getInstance() {
        return INSTANCE;
    }

    private void log(String callback) {
        LoggerManager.getInstance().log(Logger.Tag.API, callback, 1);
    }

    public void onRewardedVideoAdShowFailed(MediationError error) {
        log("onRewardedVideoAdShowFailed " + error);
    }

    public void onRewardedVideoAdOpened() {
        log("onRewardedVideoAdOpened");
    }

    public void onRewardedVideoAdClosed() {
        log("onRewardedVideoAdClosed");
    }

    public void onRewardedVideoAdStarted() {
        log("onRewardedVideoAdStarted");
    }

    public void onRewardedVideoAdEnded() {
        log("onRewardedVideoAdEnded");
    }

    public void onRewardedVideoAdRewarded(Placement placement) {
        log("onRewardedVideoAdRewarded " + placement);
    }

    public void onRewardedVideoAdClicked(Placement placement) {
        log("onRewardedVideoAdClicked " + placement);
    }

    public void onRewardedVideoAvailabilityChanged(boolean available) {
        log("onRewardedVideoAvailabilityChanged " + available);
    }
}
