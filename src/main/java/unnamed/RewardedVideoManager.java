/*
 * Coordinates rewarded-video mediation. At construction it loads an adapter and instance per
 * provider, starts bidding init, and schedules the first auction. Each auction gathers bid data
 * from initialized bidding instances plus the ids of non-bidding ones, skipping session-capped
 * ones; a successful waterfall becomes the ordered loadedSmashes list, and up to maxLoadingSmashes
 * of them load at once. Instance callbacks drive the state field: a success makes the manager
 * available, a failure loads the next pending winner, and when none is left a retry auction is
 * scheduled. A show picks the first available winner, applies session and placement capping, and
 * an open or show failure starts a new auction.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import com.ironsource.mediationsdk.logger.Logger;

/**
 * RewardedVideo Manager
 */
class RewardedVideoManager implements RewardedVideoListener {

    /************ Consts ************/
    private static final String REWARDED_VIDEO = "rewardedVideo";

    /************ Private Members ************/
    // members
    private Activity activity;
    /**
     * Passed to every instance and mixed into the transaction id hashed for each reward event.
     */
    private String appKey;
    /**
     * Built over all instances. It counts shows per instance, and a capped instance is excluded
     * from later auctions.
     */
    private SessionCappingManager sessionCapManager;
    /**
     * Null until a show passes the state check. Afterwards it holds the latest placement and is
     * attached to show, click and reward events.
     */
    private Placement currentPlacement;
    /**
     * The last availability value reported to the callback dispatcher. Null means nothing has been
     * reported yet, so the first updateConsent call always reports.
     */
    private Boolean consent;

    // auction members
    private AuctionHandler auctionController;
    /**
     * Auction winners in waterfall order. The list is copy-on-write, so loops over it see a fixed
     * snapshot even if a new auction rebuilds it meanwhile.
     */
    private CopyOnWriteArrayList<RewardedVideoSmash> loadedSmashes;
    /**
     * The auction item for each winner, keyed by instance id. It supplies the server data for
     * loads and is the item reported on impression.
     */
    private ConcurrentHashMap<String, AuctionResponseItem> auctionData;

    // rewarded video smash members
    private final ConcurrentHashMap<String, RewardedVideoSmash> smashes;
    /**
     * How many winners loadSmashes starts at once. The rest wait as pending and load one at a time
     * as earlier winners fail.
     */
    private int maxLoadingSmashes;

    // flags
    private RewardedVideoState state;

    /**
     * Cleared to empty when an auction starts and set from the auction result on success. It is
     * added to every event only while non-empty.
     */
    private String auctionId;


    /**
     * Delay in milliseconds, as Timer.schedule takes it, before a new auction after a failed
     * auction or an exhausted waterfall.
     */
    private long auctionRetryDelay;
    /**
     * True from an open callback until the matching close or show failure.
     */
    private boolean isAdOpened;


    /**
     * C'tor
     */
    public RewardedVideoManager(Activity activity, List<ProviderSettings> providers, ManagerSettings managerCfg,
                                String appKey, String userId) {

        // init state
        setState(RewardedVideoState.RV_STATE_INITIATING);

        // init members
        this.activity = activity;
        this.appKey = appKey;
        this.consent = null;

        this.maxLoadingSmashes = managerCfg.getMaxLoadingSmashes();

        this.currentPlacement = null;
        final ApplicationConfig applicationConfig = managerCfg.getApplicationConfig();
        this.auctionRetryDelay = applicationConfig.getAuctionRetryDelay();
        this.isAdOpened = false;

        // init auction members
        this.loadedSmashes = new CopyOnWriteArrayList<>();
        this.auctionData = new ConcurrentHashMap<>();
        // One handler serves every auction of this manager and is built with the configured
        // endpoint and timeout.
        auctionController = new AuctionHandler(activity, REWARDED_VIDEO, applicationConfig.getAuctionEndpoint(), applicationConfig.getAuctionTimeout());

        // create smashes
        smashes = new ConcurrentHashMap<>();
        for (ProviderSettings provider : providers) {
            // A provider whose adapter cannot be loaded is skipped, so there may be fewer
            // instances than providers.
            final ProviderAdapter providerAdapter = AdapterLoader.loadAdapter2(provider);
            if (providerAdapter != null) {
                // Registering the adapter lets a later load for the same instance name reuse it
                // instead of using reflection again.
                MediationContext.getInstance().addAdapter(providerAdapter);
                RewardedVideoSmash smash = new RewardedVideoSmash(activity, appKey, userId, provider, this, managerCfg.getLoadTimeoutSeconds(), providerAdapter);
                // If two providers share an instance id, the later one replaces the earlier one in
                // the map.
                smashes.put(smash.getInstanceId(), smash);
            }
        }

        // create session capping manager
        sessionCapManager = new SessionCappingManager(new ArrayList<>(smashes.values()));

        // init bidding networks
        for (RewardedVideoSmash smash : smashes.values()) {
            // Only bidding instances are initialized up front, so they can report init success
            // before an auction needs them. Non-bidding instances are initialized by their first
            // load.
            if (smash.isBidding()) {
                smash.initForBidding2();
            }
        }

        // start initial timer
        Timer timer = new Timer();
        // The first auction runs on a Timer thread after the configured delay, not on the
        // constructing thread. Each retry below creates its own Timer the same way.
        timer.schedule(new TimerTask() {
            public void run() {
                startAuction();
            }
        }, applicationConfig.getInitialAuctionDelay());
    }

    /**
     * Shows an ad for the placement. It checks manager state and placement capping, then shows the
     * first available auction winner in waterfall order, or reports a no-ads failure if there is
     * none.
     */
    public void showRewardedVideo2(Placement placement) {
        logApi("showRewardedVideo() placement=" + placement.getPlacementName());

        // Any state other than AVAILABLE, including PREPARE_TO_SHOW_VIDEO while an earlier show is
        // starting, fails at once without choosing an instance.
        if (state != RewardedVideoState.RV_STATE_AVAILABLE) {
            logInternal("showRewardedVideo() error state=" + state.toString());
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
            return;
        }

        // Stored before the capping check so that the capped event and later callbacks carry this
        // placement.
        currentPlacement = placement;
        sendManagerEvent(1100);

        // check if placement capped
        if (PlacementCapping.isCapped(activity, placement.getPlacementName())) {
            final String description = "showRewardedVideo() " + currentPlacement + " is capped";
            logInternal(description);
            final MediationError error = new MediationError(524, description);
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdShowFailed(error);
            sendMediationEvent(1112, new Object[][]{
                    {"errorCode", 524},
                    {"placement", currentPlacement}
            });
            return;
        }

        // Holding the manager monitor stops instance callbacks, which take the same monitor, from
        // changing manager state while a winner is picked and shown.
        synchronized (RewardedVideoManager.this) {
            synchronized (smashes) {
                // provide smash for show
                for (RewardedVideoSmash smash : loadedSmashes) {
                    if (smash.isAvailable()) {
                        showSmash(smash, placement.getPlacementName());
                        return;
                    }
                }
            }
        }

        // no smash to show
        RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdShowFailed(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"));
        // Reached when every winner's adapter reports it has nothing ready.
        sendMediationEvent(1112, new Object[][]{
                {"errorCode", 509},
                {"placement", currentPlacement}
        });
    }

    /**
     * Order matters here. The state change comes first, so further show calls fail the state check
     * and unavailability callbacks during the show do not load replacements. Then the show starts,
     * the app is told no ad is available, the show counters are raised, and the impression is
     * reported with this instance's auction item.
     */
    private void showSmash(RewardedVideoSmash smash, String placementName) {
        // set state
        setState(RewardedVideoState.RV_STATE_PREPARE_TO_SHOW_VIDEO);

        // set smash to show state
        smash.showVideo();
        sendProviderPlacementEvent(1200, smash);

        // set consent to false
        updateConsent(false);

        // session capping smash
        sessionCapManager.increaseShowCounter(smash);

        // verify if smash needs to be session capped
        if (sessionCapManager.isCapped(smash)) {
            // Once capped, the instance suppresses its availability callbacks and is left out of
            // later auctions.
            smash.markCappedPerSession();
            sendProviderEvent(1401, smash, null);
            logInternal(smash.getInstanceId() + " was session capped");
        }

        // check if placement needs to be session capped
        PlacementCapping.incrementShowCount(activity, placementName);

        // notify the world if needed
        if (PlacementCapping.isCapped(activity, placementName)) {
            // The count is raised before the check, so the show that reaches the cap still plays
            // and only later shows are refused.
            sendManagerEvent(1400);
        }

        // notify the auction controller that smash was shown
        auctionController.reportImpression(auctionData.get(smash.getInstanceId()));

    }

    /**
     * Asks each winner's adapter directly instead of reading the state field, so the answer
     * follows the networks. Every call sends an event with the result.
     */
    public boolean isRewardedVideoAvailable2() {
        synchronized (smashes) {
            for (RewardedVideoSmash smash : loadedSmashes) {
                if (smash.isAvailable()) {
                    logApi("isRewardedVideoAvailable() result = true");
                    sendMediationEvent(1101, new Object[][]{{"result", "true"}});
                    return true;
                }
            }

            logApi("isRewardedVideoAvailable() result = false");
            sendMediationEvent(1101, new Object[][]{{"result", "false"}});

            return false;
        }
    }

    public void onResume(Activity activity) {
        synchronized (smashes) {
            // A null activity is still forwarded to the instances but does not replace the stored
            // one.
            if (activity != null) {
                this.activity = activity;
            }
            for (RewardedVideoSmash smash : smashes.values()) {
                smash.onResume(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        synchronized (smashes) {
            for (RewardedVideoSmash smash : smashes.values()) {
                smash.onPause(activity);
            }
        }
    }

    public void setConsent(boolean consent) {
        synchronized (smashes) {
            // Forwarded to every instance's adapter. This is unrelated to the consent field, which
            // tracks availability reports.
            for (RewardedVideoSmash smash : smashes.values()) {
                smash.setConsent2(consent);
            }
        }
    }

    /**
     * private methods
     */

    private void startAuction() {
        // Starts an auction round: it collects eligible instances, sends the request, and on the
        // result either loads the waterfall or schedules a retry. It is entered from timers and
        // from the open and show-failure callbacks.
        setState(RewardedVideoState.RV_STATE_AUCTION);

        // reset auction stuff
        auctionId = "";

        // send auction start event
        sendMediationEvent(1000, null);

        // generate auction request content
        final Map<String, Object> biddingData = new HashMap<>();
        final List<String> nonBiddingInstanceIds = new ArrayList<>();
        // A bidding instance joins only when it is initialized and its adapter returns bidding
        // data; a non-bidding one joins unless it is session-capped. Each joining instance
        // suppresses its callbacks, so results from an earlier round stay away from the manager
        // until loadVideo2 clears the flag.
        synchronized (smashes) {
            for (RewardedVideoSmash smash : smashes.values()) {
                if (!sessionCapManager.isCapped(smash)) {
                    if (smash.isBidding() && smash.hasInitialized()) {
                        final Map<String, Object> data = smash.getBiddingData();
                        if (data != null) {
                            biddingData.put(smash.getInstanceId(), data);
                            smash.suppressCallbacks();
                        }
                    } else if (!smash.isBidding()) {
                        nonBiddingInstanceIds.add(smash.getInstanceId());
                        smash.suppressCallbacks();
                    }
                }
            }
        }

        // With nothing eligible, for example when every instance is session-capped, no request is
        // sent. The app is told no ad is available and the auction is retried after the delay.
        if (biddingData.keySet().size() == 0 && nonBiddingInstanceIds.size() == 0) {
            updateConsent(false);

            setState(RewardedVideoState.RV_STATE_AUCTION_FAILED);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    startAuction();
                }
            }, auctionRetryDelay);

            return;
        }

        // The trial count kept by the tracker is passed along with the request.
        final int auctionTrials = AuctionTrialsTracker.getInstance().getTrials(1);

        // start auction
        auctionController.executeAuction(biddingData, nonBiddingInstanceIds, auctionTrials, new AuctionListener() {
            @Override
            public void onAuctionResult(boolean auctionSuccess, List<AuctionResponseItem> waterfall, String auctionFallback,
                                        int errorCode, String errorMessage, long auctionDuration) {

                // On success the auction id is stored first so that the events sent while loading
                // carry it. Then the waterfall is saved and its first winners load.
                if (auctionSuccess) {
                    // save auction content
                    auctionId = auctionFallback;

                    // set results
                    setAuctionResults(waterfall);

                    // load smashes
                    loadSmashes();
                } else {
                    // send event
                    if (TextUtils.isEmpty(errorMessage)) {
                        sendMediationEvent(1300, new Object[][]{
                                {"errorCode", errorCode}
                        });
                    } else {
                        // Long messages are cut to 39 characters. For example, a 50-character
                        // message sends its first 39, and a 20-character one is sent whole.
                        final String maxString = errorMessage.substring(0, Math.min(errorMessage.length(), 39));
                        sendMediationEvent(1300, new Object[][]{
                                {"errorCode", errorCode},
                                {"reason", maxString}
                        });
                    }

                    // set consent to false
                    updateConsent(false);

                    // change state
                    setState(RewardedVideoState.RV_STATE_AUCTION_FAILED);

                    // As in the empty case: report unavailability, mark the auction failed, and
                    // try again after the delay.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            startAuction();
                        }
                    }, auctionRetryDelay);
                }
            }
        });
    }

    /**
     * Rebuilds the winner list and auction data from scratch. Waterfall entries naming an unknown
     * instance are dropped, and each kept instance is marked pending until its load starts.
     */
    private void setAuctionResults(List<AuctionResponseItem> waterfall) {
        synchronized (smashes) {
            loadedSmashes.clear();
            auctionData.clear();

            for (AuctionResponseItem auctionResultItem : waterfall) {
                final RewardedVideoSmash rewardedVideoSmash = smashes.get(auctionResultItem.getInstanceId());
                if (rewardedVideoSmash != null) {
                    rewardedVideoSmash.setAuctionPending(true);
                    loadedSmashes.add(rewardedVideoSmash);
                    auctionData.put(rewardedVideoSmash.getInstanceId(), auctionResultItem);
                }
            }
        }
    }

    /**
     * Loads the first min(maxLoadingSmashes, winners) entries. For example, with a limit of 2 and
     * 5 winners, entries 0 and 1 load and entries 2 to 4 stay pending. auctionData holds every
     * winner, because setAuctionResults fills both together.
     */
    private void loadSmashes() {
        synchronized (smashes) {
            // change state
            setState(RewardedVideoState.RV_STATE_LOADING_SMASHES);

            for (int i = 0; i < Math.min(maxLoadingSmashes, loadedSmashes.size()); i++) {
                final RewardedVideoSmash rewardedVideoSmash = loadedSmashes.get(i);
                rewardedVideoSmash.loadVideo2(auctionData.get(rewardedVideoSmash.getInstanceId()).getServerData());
                sendProviderEvent(1002, rewardedVideoSmash, null);
            }
        }
    }

    // set member functions
    private void setState(RewardedVideoState state) {
        // Written without locking and logged on every call, even when the value is unchanged.
        this.state = state;

        logInternal("state=" + state);
    }

    /**
     * rewardedVideo events rcv
     */

    @Override
    public void onAvailabilityChanged(boolean available, RewardedVideoSmash smash) {
        // Handles one instance's load result under the manager monitor. A failure loads the next
        // pending winner; if none is left and nothing is loading or available, it reports
        // unavailability and schedules a new auction. A success makes the manager available.
        synchronized (RewardedVideoManager.this) {
            try {
                logSmashCallback(smash, "onRewardedVideoAvailabilityChanged available=" + available);
                if (!available) {
                    sendProviderEvent(1202, smash, null);

                    // Failures outside the loading and available states, for example during an
                    // auction or a show, are only recorded as events.
                    if (state != RewardedVideoState.RV_STATE_LOADING_SMASHES &&
                            state != RewardedVideoState.RV_STATE_AVAILABLE) {
                        return;
                    }

                    // try load next smash
                    boolean isThereAvailableSmash = false;
                    boolean isThereAnImpressionInProgress = false;
                    // Scans in waterfall order. The first winner still pending is loaded and the
                    // method returns, so each failure starts at most one replacement.
                    for (RewardedVideoSmash currentSmash : loadedSmashes) {
                        // load the next auction winner that is still pending
                        if (currentSmash.isAuctionPending()) {
                            // A pending winner without auction data is passed over.
                            if (auctionData.get(currentSmash.getInstanceId()) != null) {
                                currentSmash.loadVideo2(auctionData.get(currentSmash.getInstanceId()).getServerData());
                                return;
                            }
                        } else {
                            // check if there's a Smash that loaded or still loading
                            if (currentSmash.isInProgress()) {
                                isThereAnImpressionInProgress = true;
                            } else if (currentSmash.isAvailable()) {
                                isThereAvailableSmash = true;
                            }
                        }
                    }

                    // check no more smashes available and no smash is loading
                    if (!isThereAvailableSmash && !isThereAnImpressionInProgress) {
                        // set consent to false
                        updateConsent(false);

                        // Example: two winners have both failed and none is pending, so neither
                        // flag is set and the manager becomes NOT_AVAILABLE.
                        setState(RewardedVideoState.RV_STATE_NOT_AVAILABLE);
                        sendMediationEvent(1301, null);

                        // start timer
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                startAuction();
                            }
                        }, auctionRetryDelay);
                    }
                } else {
                    sendProviderEvent(1003, smash, null);

                    // Only a success during loading, or after the waterfall is exhausted, makes
                    // the manager available. While already available, during an auction, or during
                    // a show, it just sends the provider event.
                    if (state == RewardedVideoState.RV_STATE_LOADING_SMASHES ||
                            state == RewardedVideoState.RV_STATE_NOT_AVAILABLE) {
                        // set consent to true
                        updateConsent(true);

                        setState(RewardedVideoState.RV_STATE_AVAILABLE);
                        sendMediationEvent(1004, null);
                    }
                }
            } catch (Throwable e) {
                // Any throwable is logged here, so it never propagates back into the reporting
                // instance.
                LoggerManager.getInstance().log(Logger.Tag.ADAPTER_CALLBACK, "onRewardedVideoAvailabilityChanged error=" + e.getMessage(), 3);
            }
        }
    }

    /**
     * Reports the opening and at once starts a new auction while the ad is on screen.
     */
    @Override
    public void onAdOpened(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdOpened");

            // notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdOpened();

            // notify the world
            sendManagerEvent(1113);
            sendProviderPlacementEvent(1005, smash);

            this.isAdOpened = true;

            startAuction();
        }
    }

    /**
     * Reports the failure to the app with the current placement, clears the opened flag, reports
     * unavailability, and starts a new auction.
     */
    @Override
    public void onAdShowFailed(MediationError error, RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdShowFailed error=" + error.getErrorMessage());

            // notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdShowFailed(error);

            // send event
            sendMediationEvent(1112, new Object[][]{
                    {"errorCode", error.getErrorCode()},
                    {"placement", currentPlacement}
            });
            sendProviderEvent(1201, smash, new Object[][]{
                    {"errorCode", error.getErrorCode()},
                    {"placement", currentPlacement}
            });

            this.isAdOpened = false;

            // change consent
            updateConsent(false);


            startAuction();
        }
    }

    /**
     * No auction starts here; onAdOpened starts one.
     */
    @Override
    public void onAdClosed(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdClosed");

            // notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdClosed();

            // notify the world
            sendManagerEvent(1114);
            sendProviderPlacementEvent(1203, smash);

            this.isAdOpened = false;

        }

    }

    @Override
    public void onAdStarted(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdStarted");

            //notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdStarted();

            //notify the world
            sendManagerEvent(1115);
            sendProviderPlacementEvent(1204, smash);

        }
    }

    @Override
    public void onAdEnded(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdEnded");

            //notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdEnded();

            //notify the world
            sendManagerEvent(1116);
            sendProviderPlacementEvent(1205, smash);

        }
    }

    /**
     * Reports the reward for the current placement, then sends a provider event carrying the
     * reward details, a transaction id, and any dynamic user id and custom parameters.
     */
    @Override
    public void onAdRewarded(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdRewarded");

            //notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdRewarded(currentPlacement);

            //notify the world
            sendMediationEvent(1111, new Object[][]{
                    {"placement", currentPlacement.getPlacementName()},
                    {"rewardName", currentPlacement.getRewardName()},
                    {"rewardAmount", currentPlacement.getRewardAmount()}
            });

            List<Object[]> extDataArray = new ArrayList<Object[]>();
            extDataArray.add(new Object[]{"placement", currentPlacement.getPlacementName()});
            extDataArray.add(new Object[]{"rewardName", currentPlacement.getRewardName()});
            extDataArray.add(new Object[]{"rewardAmount", currentPlacement.getRewardAmount()});
            // The transaction id is a hash of the current time in milliseconds, the app key and
            // the instance id, concatenated in that order.
            extDataArray.add(new Object[]{"transId", HashUtils.hash(Long.toString(new Date().getTime()) + appKey + smash.getInstanceId())});
            if (!TextUtils.isEmpty(MediationContext.getInstance().getDynamicUserId())) {
                extDataArray.add(new Object[]{"dynamicUserId", MediationContext.getInstance().getDynamicUserId()});
            }
            if (MediationContext.getInstance().getCustomParams() != null) {
                for (String key : MediationContext.getInstance().getCustomParams().keySet()) {
                    // Each custom parameter key gets a custom_ prefix, so for example level
                    // becomes custom_level.
                    extDataArray.add(new Object[]{"custom_" + key, MediationContext.getInstance().getCustomParams().get(key)});
                }
            }

            // Sized to the list, so toArray fills this array rather than allocating another.
            Object[][] extData = new Object[extDataArray.size()][2];
            extData = extDataArray.toArray(extData);

            sendProviderEvent(1106, smash, extData);

        }
    }

    @Override
    public void onAdClicked(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdClicked");

            // notify listener
            RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAdClicked(currentPlacement);

            // notify the world
            sendManagerEvent(1117);
            sendProviderPlacementEvent(1008, smash);
        }
    }

    @Override
    public void onAdVisible(RewardedVideoSmash smash) {
        synchronized (RewardedVideoManager.this) {
            logSmashCallback(smash, "onRewardedVideoAdVisible");

            // notify the world
            sendProviderPlacementEvent(1206, smash);
        }
    }

    /**
     * Reports availability only when it changes. The first call always reports; after that, true
     * then true does nothing, and true then false reports false.
     */
    private void updateConsent(boolean currentConsent) {
        if (consent == null) {
            applyConsent(currentConsent);
        } else if (consent == true && currentConsent == false) {
            applyConsent(false);
        } else if (consent == false && currentConsent == true) {
            applyConsent(true);
        }
    }

    /**
     * Stores the value, tells the app through the dispatcher, and sends an event with the current
     * placement.
     */
    private void applyConsent(boolean consentValue) {
        consent = consentValue;

        // notify listener
        RewardedVideoCallbackDispatcher.getInstance().onRewardedVideoAvailabilityChanged(consentValue);

        // notify the world
        sendMediationEvent(1110, new Object[][]{
                {"result", consentValue ? "true" : "false"},
                {"placement", currentPlacement}
        });
    }

    private void logSmashCallback(RewardedVideoSmash smash, String text) {
        String message = smash.getInstanceId() + " : " + text;
        LoggerManager.getInstance().log(Logger.Tag.ADAPTER_CALLBACK, message, 0);
    }

    private void logInternal(String text) {
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, text, 0);
    }

    private void logError(String text) {
        LoggerManager.getInstance().log(Logger.Tag.INTERNAL, text, 3);
    }

    private void logApi(String text) {
        LoggerManager.getInstance().log(Logger.Tag.API, text, 1);
    }

    enum RewardedVideoState {
        RV_STATE_INITIATING,
        RV_STATE_AUCTION,
        RV_STATE_AUCTION_FAILED,
        RV_STATE_LOADING_SMASHES,
        RV_STATE_NOT_AVAILABLE,
        RV_STATE_AVAILABLE,
        RV_STATE_PREPARE_TO_SHOW_VIDEO
    }


    /**
     * Event Sending
     */

    private void sendManagerEvent(int eventId) {
        // A mediation event whose only extra field is the current placement.
        sendMediationEvent(eventId, new Object[][]{{"placement", currentPlacement}});
    }

    /**
     * Builds the event body from the auction id, when set, and from the key-value pairs; a pair
     * with key auctionId overrides it. A bad pair stops the copy and is logged, but the event is
     * still sent with what was gathered.
     */
    private void sendMediationEvent(int eventId, Object[][] data) {
        Map<String, Object> itemData = new HashMap<>();

        if (!TextUtils.isEmpty(auctionId)) {
            itemData.put("auctionId", auctionId);
        }

        try {
            if (data != null) {
                for (Object[] pair : data) {
                    itemData.put(pair[0].toString(), pair[1]);
                }
            }
        } catch (Exception e) {
            LoggerManager.getInstance().log(Logger.Tag.INTERNAL, "RV sendMediationEvent " + Log.getStackTraceString(e), 3);
        }
        EventData rvEvent = new EventData(eventId, new JSONObject(itemData));
        RewardedVideoEventsManager.getInstance().log(rvEvent);
    }

    private void sendProviderPlacementEvent(int eventId, RewardedVideoSmash smash) {
        sendProviderEvent(eventId, smash, new Object[][]{{"placement", currentPlacement}});
    }

    private void sendProviderEvent(int eventId, RewardedVideoSmash smash, Object[][] data) {
        // Starts from the instance's base provider fields, so a pair with the same key overrides
        // them.
        Map<String, Object> itemData = smash.getProviderEventData();

        if (!TextUtils.isEmpty(auctionId)) {
            itemData.put("auctionId", auctionId);
        }

        try {
            if (data != null) {
                for (Object[] pair : data) {
                    itemData.put(pair[0].toString(), pair[1]);
                }
            }
        } catch (Exception e) {
            LoggerManager.getInstance().log(Logger.Tag.INTERNAL, "RV sendProviderEvent " + Log.getStackTraceString(e), 3);
        }

        EventData rvEvent = new EventData(eventId, new JSONObject(itemData));
        RewardedVideoEventsManager.getInstance().log(rvEvent);
    }


}
