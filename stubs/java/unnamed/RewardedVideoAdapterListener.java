/* Stand-in for the ironSource mediation SDK's RewardedVideoSmashListener (not served): what an adapter tells of its ad. */
package unnamed;

public interface RewardedVideoAdapterListener {
    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdShowFailed(MediationError error);

    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFailed(MediationError error);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdVisible();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClicked();
}
