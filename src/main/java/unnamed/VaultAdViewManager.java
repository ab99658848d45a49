/*
 * Keeps process-wide pools of MoPub ads: one interstitial, four banner views and two close-screen
 * banner views, which the constructor creates and sets loading. Callers borrow an ad through the
 * getters. These prefer an unattached, loaded ad and otherwise return one that is still loading.
 * isBannerLoaded reports whether the whole pool is ready. The pools are static, so every instance
 * shares them and each constructor call appends a new set; releaseAds destroys and empties them.
 * With ads disabled the pools hold null entries instead of ads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;

public class VaultAdViewManager {
	
	/**
	 * Static, so shared by all instances; entries are null when ads were disabled at creation.
	 */
	private static ArrayList<VaultMoPubView> vaultMoPubViews = new ArrayList<VaultMoPubView>();
	private static ArrayList<VaultMoPubView> closeVaultMoPubViews = new ArrayList<VaultMoPubView>();	
	private static ArrayList<MoPubInterstitial> interstitials = new ArrayList<MoPubInterstitial>();
	
	private Context context;
	
	public VaultAdViewManager(Context context) {
		this.context = context;
		initViews();
	}
	
	public VaultMoPubView getBannerAd() {
		VaultMoPubView vaultMoPubView = null;
		
		// A loaded candidate ends the search at once, while an unloaded one is kept only until a
		// later candidate replaces it. Example: view 0 attached, views 1 and 2 unloaded, view 3
		// loaded returns view 3; if view 3 were attached, view 2 is returned.
		for (int x = 0; x < vaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView_ = vaultMoPubViews.get(x);
			if (vaultMoPubView_ != null) {
				// A view with a parent is already shown somewhere, so it is skipped.
				if (vaultMoPubView_.getParent() == null) {
					// avoid MainActivity
					if (!vaultMoPubView_.getTag2().equals("MainActivity")) {
						if (!vaultMoPubView_.getBannerLoaded()) {
							vaultMoPubView = vaultMoPubView_;
						} else {
							vaultMoPubView = vaultMoPubView_;
							break;
						}
					}
				}
			}
		}
		
		if (vaultMoPubView == null) {
			Logger.logDebugFormat(Logger.getMethodName2(), "vaultMoPubView:%s, parent:%s, tag2:%s", vaultMoPubView, "vaultMoPubView is null", "vaultMoPubView is null");
		} else {
			Logger.logDebugFormat(Logger.getMethodName2(), "vaultMoPubView:%s, parent:%s, tag2:%s, nameView:%s", vaultMoPubView, vaultMoPubView.getParent(), vaultMoPubView.getTag2(), vaultMoPubView.getNameView());
		}
		
		// Needs at least two entries; this fallback does not check whether the chosen view is
		// attached or loaded.
		if (vaultMoPubView == null && vaultMoPubViews.size() > 1 && vaultMoPubViews.get(0) != null) {
			// fall back to the first of the two leading views that isn't MainActivity's
			vaultMoPubView = !vaultMoPubViews.get(0).getTag2().equals("MainActivity") ? vaultMoPubViews.get(0) : vaultMoPubViews.get(1);
		}
		
		return vaultMoPubView;
	}

	/**
	 * Same choice as getBannerAd over the close-screen pool, without the tag check or a fallback,
	 * so it returns null when every view is attached or the pool is empty.
	 */
	public VaultMoPubView getCloseBannerAd() {
		VaultMoPubView vaultMoPubView = null;

		for (int x = 0; x < closeVaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView_ = closeVaultMoPubViews.get(x);
			if (vaultMoPubView_ != null) {
				if (vaultMoPubView_.getParent() == null) {
					if (!vaultMoPubView_.getBannerLoaded()) {
						vaultMoPubView = vaultMoPubView_;
					} else {
						vaultMoPubView = vaultMoPubView_;
						break;
					}
				}
			}
		}
		
		return vaultMoPubView;
	}	
	
	/**
	 * Returns the first ready interstitial, else the last non-null one, else null.
	 */
	public MoPubInterstitial getInterstitial() {
		MoPubInterstitial interstitial = null;
		
		for (int x = 0; x < interstitials.size(); x++) {
			MoPubInterstitial interstitial_ = interstitials.get(x);
			if (interstitial_ != null) {
				if (!interstitial_.isReady()) {
					interstitial = interstitial_;
				} else {
					interstitial = interstitial_;
					break;
				}
			}
		}
		
		return interstitial;
	}

	/**
	 * With ads disabled, or empty pools, the answer is true; otherwise a single unloaded ad makes
	 * it false, and && stops querying the rest once false.
	 */
	public boolean isBannerLoaded() {
		boolean allReady = true;
		
		if (AppConfig.adsEnabled) {
			allReady = true;
			
			for (int x = 0; x < vaultMoPubViews.size(); x++) {
				allReady = allReady && vaultMoPubViews.get(x).getBannerLoaded();
			}
			
			for (int x = 0; x < closeVaultMoPubViews.size(); x++) {
				allReady = allReady && closeVaultMoPubViews.get(x).getBannerLoaded();
			}			
			
			for (int x = 0; x < interstitials.size(); x++) {
				allReady = allReady && interstitials.get(x).isReady();
			}
		}
		
		return allReady;
	}

	private void initViews() {
		
		for (int x = 0; x < 1; x++) {
			MoPubInterstitial interstitial = null;
			
			if (AppConfig.adsEnabled) {
				// Precondition: with ads enabled, context must be an Activity, since it is cast to
				// one here.
				interstitial = new MoPubInterstitial((Activity)context, "YOUR_INTERSTITIAL_AD_UNIT_ID");
			}
			
			if (interstitial != null) {
				// The listener only logs each event; it does not reload or show anything.
				interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
					@Override
					public void onInterstitialLoaded(MoPubInterstitial interstitial) {
						Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager");
					}
		
					@Override
					public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
						Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager errorCode:%s", errorCode);
					}
		
					@Override
					public void onInterstitialShown(MoPubInterstitial interstitial) {
						Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager");
					}
		
					@Override
					public void onInterstitialClicked(MoPubInterstitial interstitial) {
						Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager");
					}
		
					@Override
					public void onInterstitialDismissed(MoPubInterstitial interstitial) {
						Logger.logDebugFormat(Logger.getMethodName2(), "VaultAdViewManager");
					}
				});
			}
			
			// Added even when null, so each loop pass adds one entry whatever the ads setting.
			interstitials.add(interstitial);
		}
		

		for (int x = 0; x < 4; x++) {
			// Yields vaultMoPubView0 through vaultMoPubView3.
			String viewName = String.format("vaultMoPubView%d", x);
			VaultMoPubView vaultMoPubView = null;
			if (AppConfig.adsEnabled) {
				vaultMoPubView = new VaultMoPubView(context, viewName, "YOUR_BANNER_AD_UNIT_ID"); 	
				// Loading starts at creation, before any getter hands the view out.
				vaultMoPubView.loadAd();
			}
			vaultMoPubViews.add(vaultMoPubView);
		}
		
		for (int x = 0; x < 2; x++) {
			String viewName = String.format("closeVaultMoPubView%d", x);
			VaultMoPubView closeVaultMoPubView = null;
			if (AppConfig.adsEnabled) {
				closeVaultMoPubView = new VaultMoPubView(context, viewName, "YOUR_CLOSE_BANNER_AD_UNIT_ID");
				closeVaultMoPubView.loadAd();
			}
			closeVaultMoPubViews.add(closeVaultMoPubView);
		}		
	}	

	/**
	 * Emptying the static pools after destroying their ads means a later constructor call starts
	 * from fresh pools instead of appending to destroyed views.
	 */
	public void releaseAds() {
		for (int x = 0; x < vaultMoPubViews.size(); x++) {
			destroyView(vaultMoPubViews.get(x));
		}
		vaultMoPubViews.clear();
		
		for (int x = 0; x < closeVaultMoPubViews.size(); x++) {
			destroyView(closeVaultMoPubViews.get(x));
		}
		closeVaultMoPubViews.clear();
		
		for (int x = 0; x < interstitials.size(); x++) {
			if (interstitials.get(x) != null) {
				interstitials.get(x).destroy();
			}
		}
		interstitials.clear();
	}	
	
	private void destroyView(VaultMoPubView vaultMoPubView) {
		// Null entries, left when ads were disabled, are skipped.
		if (vaultMoPubView != null) {
			vaultMoPubView.setAutorefreshEnabled(false);
			vaultMoPubView.destroy();
		}
	}

	// applies the setting only to views that are attached to a parent
	public void setBannerAutorefresh(boolean autorefreshEnabled) {
		Logger.logDebug(Logger.getMethodName2());
		Logger.logDebugFormat(Logger.getMethodName2(), "autorefreshEnabled:%s", autorefreshEnabled);
		for (int x = 0; x < vaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView = vaultMoPubViews.get(x);
			if (vaultMoPubView != null) {
				if (vaultMoPubView.getParent() != null) {
					vaultMoPubView.setAutorefreshEnabled(autorefreshEnabled);
					Logger.logDebugFormat(Logger.getMethodName2(), "nameView:%s", vaultMoPubView == null ? "vaultMoPubView_ is null" : vaultMoPubView.getNameView());
				}
			}
		}

		for (int x = 0; x < closeVaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView = closeVaultMoPubViews.get(x);
			if (vaultMoPubView != null) {
				if (vaultMoPubView.getParent() != null) {
					vaultMoPubView.setAutorefreshEnabled(autorefreshEnabled);
					Logger.logDebugFormat(Logger.getMethodName2(), "nameView:%s", vaultMoPubView == null ? "vaultMoPubView_ is null" : vaultMoPubView.getNameView());
				}
			}
		}		
		Logger.logError(Logger.getMethodName2());
	}	
	
	/**
	 * Only logs every pooled view; it changes no state.
	 */
	public void onTimerTick() {
		Logger.logDebug(Logger.getMethodName2());		
		for (int x = 0; x < vaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView = vaultMoPubViews.get(x);
			Logger.logDebugFormat(Logger.getMethodName2(), "vaultMoPubView:%s", vaultMoPubView);
		}
		for (int x = 0; x < closeVaultMoPubViews.size(); x++) {
			VaultMoPubView vaultMoPubView = closeVaultMoPubViews.get(x);
			Logger.logDebugFormat(Logger.getMethodName2(), "vaultMoPubView:%s", vaultMoPubView);
		}		
		Logger.logError(Logger.getMethodName2());
	}	
}
