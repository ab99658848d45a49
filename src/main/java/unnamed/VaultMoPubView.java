/*
 * A MoPub banner view that records whether its last ad load succeeded and sets autorefresh from
 * static flags. The constructor sets the ad unit id and a listener. On a load, the listener tags
 * the view with 1, marks it loaded and turns autorefresh on or off. On a failure, it clears the
 * loaded flag and either disables autorefresh or, optionally, forces a refresh. The static flags
 * are shared by every instance, so changing one affects all banners.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class VaultMoPubView extends MoPubView {
	/**
	 * When true, load and failure events show a short toast.
	 */
	public static boolean debugToasts = false;
	public static boolean autorefreshDisabled = false;
	public static boolean forceRefresh = false;

	private boolean bannerLoaded = false;
	private String nameView;
	/**
	 * A label kept apart from View's own tag, which onBannerLoaded sets to 1; it appears only in
	 * logs, toasts and toString.
	 */
	private String tag2 = "null";

	public boolean getBannerLoaded() {
		return bannerLoaded;
	}

	public void setBannerLoaded(boolean bannerLoaded) {
		this.bannerLoaded = bannerLoaded;
	}

	public String getNameView() {
		return nameView;
	}

	private void setNameView(String nameView) {
		this.nameView = nameView;
	}

	private void showToast(Context context, String text) {
		if (debugToasts)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String toString() {
		return String.format("VaultMoPubView(nameView:%s, bannerLoaded:%s, getAutorefreshEnabled():%s, getTag2():%s, getParent():%s)", nameView, bannerLoaded, getAutorefreshEnabled(), getTag2(), getParent());
	}

	public VaultMoPubView(Context context, String nameView, String adUnitId) {
		super(context);

		setNameView(nameView);

		setAdUnitId(adUnitId);
		setBannerAdListener(new MoPubView.BannerAdListener() {
			// Called when an ad is successfully loaded.
			@Override
			public void onBannerLoaded(MoPubView banner) {
				Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager %s, getTag2():%s, getParent():%s", getNameView(), getTag2(), banner.getParent());

				VaultMoPubView.this.setTag(1);
				setBannerLoaded(true);
				String unitId = getAdUnitId();
				// Autorefresh is off when the banner has no parent and its unit id equals this
				// fixed string; otherwise it is on unless autorefreshDisabled is set.
				setAutorefreshEnabled(banner.getParent() == null && unitId.equals("AD_UNIT_ID_PLACEHOLDER") ? false: !autorefreshDisabled);
				showToast(getContext(), String.format("%s Loaded(%s)", getNameView(), getTag2()));
			}

			// Called when an ad is clicked.
			@Override
			public void onBannerClicked(MoPubView banner) {
				Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager %s", getNameView());
			}

			// Called when an ad is expanded.
			@Override
			public void onBannerExpanded(MoPubView banner) {
				Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager %s", getNameView());
			}

			// Called when an ad is collapsed.
			@Override
			public void onBannerCollapsed(MoPubView banner) {
				Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager %s", getNameView());
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				setBannerLoaded(false);
				Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager %s, getTag2():%s, getParent():%s, errorCode:%s", getNameView(), getTag2(), banner.getParent(), errorCode);

				// When autorefresh is disabled globally, a failure also stops refreshing;
				// otherwise forceRefresh decides whether to retry at once.
				if (autorefreshDisabled) {
					setAutorefreshEnabled(false);
				}
				else {
					if (forceRefresh) banner.forceRefresh();
					showToast(getContext(), String.format("%s Failed(%s)", getNameView(), getTag2()));
				}
			}
		});
	}

	public String getTag2() {
		return tag2;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}
}
