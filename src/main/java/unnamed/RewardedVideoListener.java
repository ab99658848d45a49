/*
 * Events a rewarded-video instance raises toward its owner, each passing the instance itself so
 * the owner can tell which network the event came from.
 */
package unnamed;

public interface RewardedVideoListener {
    void onAdOpened(RewardedVideoSmash smash);

    void onAdShowFailed(MediationError error, RewardedVideoSmash smash);

    void onAvailabilityChanged(boolean available, RewardedVideoSmash smash);

    void onAdClosed(RewardedVideoSmash smash);

    void onAdStarted(RewardedVideoSmash smash);

    void onAdEnded(RewardedVideoSmash smash);

    void onAdRewarded(RewardedVideoSmash smash);

    void onAdClicked(RewardedVideoSmash smash);

    void onAdVisible(RewardedVideoSmash smash);
}
