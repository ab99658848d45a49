/*
 * Wraps one ad network instance, pairing its configuration with the adapter that talks to the
 * network and tracking a load lifecycle state plus an auction-pending flag. Subclasses move the
 * state through ProviderState, while hasInitialized and isInProgress group those states for the
 * manager. Lifecycle, consent and event-data requests go to the adapter or are read from the
 * configuration.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.ironsource.mediationsdk.logger.Logger;

/**
 * 网络实例的抽象基类，封装对Adapter的公共调用
 */
public abstract class AbstractSmash {

    protected ProviderAdapter adapter;
    protected AdapterConfig instance;
    /**
     * Starts at NO_INIT and is protected so that subclasses can advance it as adapter calls and
     * callbacks arrive.
     */
    protected ProviderState state;
    /**
     * The manager sets this when an auction places the instance in its waterfall, and it is
     * cleared when a load starts.
     */
    private boolean auctionPending;
    /**
     * Settings read once from the configuration at construction and passed to every per-instance
     * adapter call.
     */
    protected JSONObject instanceData;

    public enum ProviderState {
        NO_INIT,
        INIT_IN_PROGRESS,
        INIT_SUCCESS,
        LOAD_IN_PROGRESS,
        LOADED,
        LOAD_FAILED;
    }

    /**
     * c'tor
     */
    AbstractSmash(AdapterConfig instance, ProviderAdapter adapter) {
        this.instance = instance;
        this.adapter = adapter;
        this.state = ProviderState.NO_INIT;
        this.instanceData = instance.getSettings();
    }

    /**
     * 当前网络是否为竞价网络
     */
    public boolean isBidding() {
        return instance.isBidding();
    }

    /**
     * 当前网络是否初始化
     */
    public boolean hasInitialized() {
        // True only after init has finished, meaning INIT_SUCCESS, LOADED or LOAD_FAILED. NO_INIT
        // and both in-progress states give false, so a bidding instance that is still initializing
        // is left out of auctions.
        return state == ProviderState.INIT_SUCCESS ||
                state == ProviderState.LOADED || state == ProviderState.LOAD_FAILED;
    }

    /**
     * 当前网络是否处于初始化或者加载中
     */
    public boolean isInProgress() {
        return state == ProviderState.INIT_IN_PROGRESS || state == ProviderState.LOAD_IN_PROGRESS;
    }

    /**
     * 获取当前网络的优先级
     */
    public int getPriority() {
        return instance.getPriority();
    }

    /**
     * 获取实例化ID
     */
    public String getInstanceId() {
        return instance.getInstanceId();
    }

    /**
     * 设置网络是否等待竞价中
     * @param isPending
     */
    public void setAuctionPending(boolean isPending) {
        auctionPending = isPending;
    }

    /**
     * 当前网络是否等待竞价中，True：则等待，false则不等待
     */
    public boolean isAuctionPending() {
        return auctionPending;
    }

    /**
     * 处理activity的onResume
     * @param activity
     */
    public void onResume(Activity activity) {
        adapter.onResume(activity);
    }

    /**
     * 处理activity的onPause
     * @param activity
     */
    public void onPause(Activity activity) {
        adapter.onPause(activity);
    }

    /**
     * 设置Consent
     */
    public void setConsent2(boolean consent) {
        adapter.setConsent(consent);
    }

    /**
     * 获取事件数据
     */
    public Map<String, Object> getProviderEventData() {
        // Each call builds a fresh map, so callers can add their own keys to it.
        Map<String, Object> dataMap = new HashMap<>();
        // If an exception happens part-way through, it is logged and the entries added so far are
        // still returned.
        try {
            dataMap.put("providerAdapterVersion", adapter != null ? adapter.getVersion() : "");
            dataMap.put("providerSDKVersion", adapter != null ? adapter.getCoreSDKVersion() : "");
            dataMap.put("spId", instance.getSubProviderId());
            dataMap.put("provider", instance.getProviderName());
            dataMap.put("instanceType", (isBidding() ? 2 : 1)); // 竞价网络为2，否则为1
            dataMap.put("programmatic", 1);
        } catch (Exception e) {
            LoggerManager.getInstance().logException(Logger.Tag.NATIVE, "getProviderEventData " + getInstanceId() + ")", e);
        }
        return dataMap;
    }
}
