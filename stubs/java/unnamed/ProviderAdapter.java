/* Stand-in for the ironSource mediation SDK's AbstractAdapter (not served): the adapter of one ad network, loaded by AdapterLoader
   from com.ironsource.adapters. */
package unnamed;

import android.app.Activity;

import org.json.JSONObject;

import java.util.Map;

public abstract class ProviderAdapter {
    public abstract String getProviderName();

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void setConsent(boolean consent);

    public abstract void setLogListener(LoggerManager logger);

    public abstract void addRewardedVideoListener(RewardedVideoAdapterListener listener);

    public abstract Map<String, Object> getRvBiddingData(JSONObject config);

    public abstract void initRvForBidding(Activity activity, String appKey, String userId, JSONObject config,
            RewardedVideoAdapterListener listener);

    public abstract void initRewardedVideo(Activity activity, String appKey, String userId, JSONObject config,
            RewardedVideoAdapterListener listener);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void loadVideo(JSONObject config, RewardedVideoAdapterListener listener, String serverData);

    public abstract void fetchRewardedVideo(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoAdapterListener listener);

    public abstract void setMediationState(MediationStatus.State state, String adUnit);

    public abstract void setAge(int age);

    public abstract void setGender(String gender);

    public abstract void setMediationSegment(String segment);

    public abstract void setPluginData(String pluginType, String pluginVersion);
}
