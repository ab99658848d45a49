/*
 * Drives one rewarded-video network instance. It registers itself as its adapter's listener,
 * starts loads in a way that depends on bidding and current state, and guards each load with a
 * timeout timer. Adapter callbacks update the inherited state and are forwarded to the owner's
 * listener. Availability results, from the adapter or the timeout, are dropped while
 * suppressCallbacks is set; bidding init, auctions and session capping set it, and loadVideo2
 * clears it. Show lifecycle callbacks are always forwarded.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import com.ironsource.mediationsdk.logger.Logger;

public class RewardedVideoSmash extends AbstractSmash implements RewardedVideoAdapterListener {

    /**
     * At most one timer is live. Each start replaces it, each cancel nulls it, and a tick from a
     * replaced timer is ignored by an identity check.
     */
    private Timer loadTimer;
    private int loadTimeoutSeconds;

    private Activity activity;
    private String appKey;
    private String userId;
    private RewardedVideoListener listener;
    /**
     * Blocks only availability notifications to the listener, from both the adapter callback and
     * the timeout. Show lifecycle callbacks pass regardless.
     */
    private boolean suppressCallbacks;

    public RewardedVideoSmash(Activity activity, String appKey, String userId, ProviderSettings rewardedVideoConfig, RewardedVideoListener listener,
                              int loadTimeoutSecs, ProviderAdapter adapter) {
        // The configuration combines the provider settings with their ad-unit settings.
        super(new AdapterConfig(rewardedVideoConfig, rewardedVideoConfig.getAdUnitSettings()), adapter);

        this.activity = activity;
        this.appKey = appKey;
        this.userId = userId;
        this.listener = listener;

        loadTimer = null;
        this.loadTimeoutSeconds = loadTimeoutSecs;

        // 指定它的回调接口为自己
        adapter.addRewardedVideoListener(this);
        // Demographic, segment, plugin and consent values are read from the context once here and
        // pushed to the adapter. Later changes in the context are not re-applied by this class.
        setCustomParams2();
    }


    public Map<String, Object> getBiddingData() {
        // Returns null for non-bidding instances. The manager leaves out bidding instances whose
        // data is null.
        return isBidding() ? adapter.getRvBiddingData(instanceData) : null;
    }

    public void initForBidding2() {
        logInternal("initForBidding()");
        // Suppressed while bidding init runs. Init success only moves the state to INIT_SUCCESS,
        // which lets the instance join an auction.
        suppressCallbacks = true;
        setState(ProviderState.INIT_IN_PROGRESS);
        adapter.initRvForBidding(activity, appKey, userId, instanceData, this);
    }

    public boolean isAvailable() {
        return adapter.isRewardedVideoAvailable(instanceData);
    }


    public void loadVideo2(String serverData) {
        // Branches in order. A bidding instance always loads with the auction's server data. A
        // non-bidding one ignores the server data and: does nothing if init or load is running;
        // initializes if never initialized; reports availability at once if the adapter already
        // has an ad; otherwise fetches. Every branch that starts work also starts the load timer.
        logInternal("loadVideo()");
        suppressCallbacks = false;

        // Cleared so the manager's failure scan will not pick this instance again as a pending
        // winner.
        setAuctionPending(false);

        // 竞价网络直接加载，否则按当前状态处理
        if (isBidding()) {
            setState(ProviderState.LOAD_IN_PROGRESS);
            startLoadTimer();
            adapter.loadVideo(instanceData, this, serverData);
        } else if (state == AbstractSmash.ProviderState.INIT_IN_PROGRESS || state == AbstractSmash.ProviderState.LOAD_IN_PROGRESS) {
            logInternal("loadVideo already in progress");
        } else if (state == AbstractSmash.ProviderState.NO_INIT) {

            logInternal("loadVideo try to load adapter");

            setState(ProviderState.LOAD_IN_PROGRESS);

            startLoadTimer();

            //指定当前Smash为RewardedVideoAdapterListener
            adapter.initRewardedVideo(activity, appKey, userId, instanceData, this);

        } else if (adapter.isRewardedVideoAvailable(instanceData)) {
            logInternal("loadVideo already loaded");

            setState(ProviderState.LOADED);

            // Callbacks were re-enabled above, so this immediate success always reaches the
            // manager.
            listener.onAvailabilityChanged(true, this);
        } else {

            setState(ProviderState.LOAD_IN_PROGRESS);

            startLoadTimer();

            adapter.fetchRewardedVideo(instanceData);
        }
    }

    public void suppressCallbacks() {
        suppressCallbacks = true;
    }

    public void showVideo() {
        adapter.showRewardedVideo(instanceData, this);
    }

    public void markCappedPerSession() {
        suppressCallbacks = true;
        adapter.setMediationState(MediationStatus.State.CAPPED_PER_SESSION, "rewardedvideo");
    }



    private void setState(ProviderState state) {
        // Only real changes are logged and stored.
        if (state != this.state) {
            logInternal("state=" + state);
            this.state = state;
        }
    }

    private void setCustomParams2() {
        // Each value is sent only when present. An exception stops the remaining ones and is
        // logged.
        try {
            Integer age = MediationContext.getInstance().getAge();
            if (age != null) {
                adapter.setAge(age);
            }

            String gen = MediationContext.getInstance().getGender();
            if (!TextUtils.isEmpty(gen)) {
                adapter.setGender(gen);
            }

            String segmentName = MediationContext.getInstance().getMediationSegment();
            if (!TextUtils.isEmpty(segmentName)) {
                adapter.setMediationSegment(segmentName);
            }

            String pluginType = PluginData.getInstance().getPluginType();
            if (!TextUtils.isEmpty(pluginType)) {
                String pluginVersion = PluginData.getInstance().getPluginVersion();
                adapter.setPluginData(pluginType, pluginVersion);
            }

            final Boolean consent = MediationContext.getInstance().getConsent();
            if (consent != null) {
                logInternal("setConsent(" + consent + ")");
                adapter.setConsent(consent);
            }
        } catch (Exception e) {
            logInternal(":setCustomParams():" + e.toString());
        }
    }

    // 可用性改变
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        synchronized (RewardedVideoSmash.this) {
            // The timer is cancelled first, so no timeout can follow a result.
            cancelTimer();

            logCallback("onRewardedVideoAvailabilityChanged available=" + available);

            // The state is updated even when the notification is suppressed.
            setState(available ? AbstractSmash.ProviderState.LOADED : AbstractSmash.ProviderState.LOAD_FAILED);

            if (!suppressCallbacks) {
                listener.onAvailabilityChanged(available, this);
            }
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(MediationError error) {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdShowFailed error=" + error.getErrorMessage());

            listener.onAdShowFailed(error, this);
        }
    }

    @Override
    public void onRewardedVideoInitSuccess() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoInitSuccess");

            setState(AbstractSmash.ProviderState.INIT_SUCCESS);
        }
    }

    @Override
    public void onRewardedVideoInitFailed(MediationError error) {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoInitFailed error=" + error.getErrorMessage());

            // Returns to NO_INIT, so the next loadVideo2 of a non-bidding instance initializes
            // again. A load timer started for this init is not cancelled here and later reports a
            // timeout.
            setState(AbstractSmash.ProviderState.NO_INIT);
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdOpened");

            listener.onAdOpened(this);
        }
    }

    @Override
    public void onRewardedVideoAdStarted() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdStarted");

            listener.onAdStarted(this);
        }
    }

    @Override
    public void onRewardedVideoAdVisible() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdVisible");

            listener.onAdVisible(this);
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdClosed");

            listener.onAdClosed(this);
        }
    }

    @Override
    public void onRewardedVideoAdEnded() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdEnded");

            listener.onAdEnded(this);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdRewarded");

            listener.onAdRewarded(this);
        }
    }

    @Override
    public void onRewardedVideoAdClicked() {
        synchronized (RewardedVideoSmash.this) {
            logCallback("onRewardedVideoAdClicked");

            listener.onAdClicked(this);
        }
    }

    // 启动定时器
    private void startLoadTimer() {
        // Replaces any running timer; the timeout runs on the new Timer's own thread.
        cancelTimer();

        // The delay is loadTimeoutSeconds converted to milliseconds, so for example 30 gives
        // 30000.
        final Timer timer = new Timer();
        loadTimer = timer;
        loadTimer.schedule(new TimerTask() {
            public void run() {
                synchronized (RewardedVideoSmash.this) {
                    // A task from a replaced or cancelled timer finds a different loadTimer and
                    // does nothing.
                    if (loadTimer != timer) {
                        return;
                    }
                    cancelTimer();

                    logInternal("timer ticked - timedout");

                    // 超过加载超时，则设置为加载失败状态并通知上层
                    setState(ProviderState.LOAD_FAILED);
                    // A timeout counts as a load failure and is reported like an adapter failure
                    // unless suppressed.
                    if (!suppressCallbacks) {
                        listener.onAvailabilityChanged(false, RewardedVideoSmash.this);
                    }
                }
            }
        }, loadTimeoutSeconds * 1000);
    }

    // 取消定时器
    private void cancelTimer() {
        // Cancelling stops the Timer's thread after any running task, and nulling the field makes
        // old tasks fail the identity check.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    private void logCallback(String text) {
        String message = getInstanceId() + " : " + text;
        LoggerManager.getInstance().log(Logger.Tag.ADAPTER_CALLBACK, message, 0);
    }

    private void logInternal(String text) {
        String message = getInstanceId() + " : " + text;
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, message, 0);
    }

}
