/*
 * Shows two swipeable ViewerPageFragment pages under icon tabs, with an optional banner ad below
 * them. onCreate reads the launch extras, wires the back-arrow and player buttons, builds the
 * pager in setupTabs, then prepares the banner with initBannerLayout and showBannerIfAllowed. The
 * static instance and urlListener let outside code reach the live activity. When a page reports a
 * loaded URL, the hidden banner becomes visible. The banner is hidden while the camera is busy or
 * Flags.streaming is set. Leaving through the arrow or the back key runs updateBannerState before
 * finishing.
 */
package com.dradalia.camerafi2;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import unnamed.UrlListener;
import unnamed.ViewerPageFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import unnamed.VaultMoPubView;
import unnamed.Flags;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.BaseActivity;

public class ViewerPageActivity extends BaseActivity
	implements SmartTabLayout.TabProvider {
  /**
   * Set in onCreate and cleared in onDestroy only while it still points at this activity.
   */
  public static ViewerPageActivity instance;
  /**
   * Replaced on every setupTabs call, so only the most recently created activity receives URL
   * notifications.
   */
  public static UrlListener urlListener;
  private FragmentPagerItemAdapter pagerAdapter;
  private int activityType;
  private int fromSource;
  /**
   * Index of the selected pager page, kept current by the page-change listener and read by the
   * player button and onBackPressed.
   */
  private int currentPage;
  private VaultMoPubView bannerView;
  private RelativeLayout bannerLayout;
  private float bannerAlpha = 0f;
  private ImageView arrowView;
  private ImageView youtubePlayerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    final String classname = "ViewerPageActivity";
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_viewer_page);
    instance = this;
    Logger.logDebugFormat(Logger.getMethodName2(), classname);
    // Both extras fall back to 0 when the launching intent lacks them.
    this.fromSource = getIntent().getIntExtra("from", 0);
    this.activityType =getIntent().getIntExtra("activityType", 0);

    ((ImageView) findViewById(R.id.imageViewLeftArrow)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides and detaches the banner before the activity closes.
        updateBannerState();
        finish();
      }
    });
    bannerLayout = (RelativeLayout) findViewById(R.id.rLayout_BannerMain);

    youtubePlayerView = (ImageView) findViewById(R.id.imageViewYoutubePlayer);
    youtubePlayerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The page may not exist yet; a null fragment, a missing URL or no activity able to handle
        // the intent all throw inside the try and are only printed.
        ViewerPageFragment fragment = (ViewerPageFragment) pagerAdapter.getPage(currentPage);
        try {
          String url = fragment.getUrl();
          Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(youtubeIntent);
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    });
    // Order matters: the pager and urlListener exist before the banner is created, and
    // initBannerLayout starts the banner invisible before showBannerIfAllowed decides whether the
    // layout is shown.
    setupTabs();
    initBannerLayout();
    showBannerIfAllowed();
  }

  private void setupTabs() {
    ViewGroup root = (ViewGroup) findViewById(R.id.tab);
    LayoutInflater inflater = LayoutInflater.from(this);
    // Inflates the tab bar into the R.id.tab container without attaching it during inflation, then
    // adds it explicitly.
    root.addView(
            inflater.inflate(
                    R.layout.custom_tab_icon_and_notification_tab, root, false));

    ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
    SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
    // Makes SmartTabLayout build each tab through createTabView below.
    viewPagerTab.setCustomTabView(this);

    FragmentPagerItems pages = new FragmentPagerItems(this);
    // Exactly two pages, titled "0" and "1"; createTabView rejects any other position, so both
    // must change together.
    for (int i = 0; i < 2; i++) {
      pages.add(FragmentPagerItem.of(String.valueOf(i), ViewerPageFragment.class));
    }

    urlListener = new UrlListener() {
      @Override
      public void onUrlLoaded(String url) {
        Logger.logDebugFormat(Logger.getMethodName2(), "url:%s", url);
        // The banner stays INVISIBLE from initBannerLayout until a page finishes loading a URL.
        if(bannerView != null )
          bannerView.setVisibility(View.VISIBLE);
      }
    };
    pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
    viewPager.setAdapter(pagerAdapter);
    viewPagerTab.setViewPager(viewPager);
    viewPagerTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        currentPage = position;
      }
    });
  }
  @Override
  public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    Resources res = container.getContext().getResources();
    View tab = inflater.inflate(R.layout.custom_tab_icon_and_notification_item, container , false);
    ImageView icon = (ImageView) tab.findViewById(R.id.custom_tab_icon);
    switch (position) {
      case 0:
        icon.setImageDrawable(res.getDrawable(R.drawable.list_live));
        break;
      case 1:
        icon.setImageDrawable(res.getDrawable(R.drawable.list_week));
        break;
      default:
        throw new IllegalStateException("Invalid position: " + position);
    }

    return tab;
  }

  @Override
  public void onDestroy() {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    super.onDestroy();
    // Guards against clearing a newer instance that registered itself before this one was
    // destroyed.
    if (instance == this) {
      instance = null;
    }
    // A banner obtained from the shared ad manager is not destroyed here; only one this activity
    // built itself is.
    if (!AppConfig.useAdManager) {
      if(bannerView != null) {
        bannerView.destroy();
      }
    }
  }
  /**
   * Attaches the banner only when it has no parent, because adding a view that already has a
   * parent throws in Android. In keepBannerInLayout mode, loadBannerView has already added it.
   */
  public void initBannerLayout() {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    loadBannerView();
    bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    if (!AppConfig.keepBannerInLayout) {
      if ((this.bannerView != null) &&
              (this.bannerView.getParent() == null)) {
        this.bannerLayout.addView(this.bannerView);
        this.bannerView.setAutorefreshEnabled(true);
        this.bannerView.setVisibility(View.INVISIBLE);
      }
    } else if (bannerView != null) {
      this.bannerView.setAutorefreshEnabled(true);
      this.bannerView.setVisibility(View.INVISIBLE);
    }
  }
  /**
   * Both branches end in hideBanner, since applyBannerState hides the banner whatever flag it
   * receives.
   */
  public void updateBannerState() {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    if ((AppUtils.isCameraBusy()) || (Flags.streaming)) {
      applyBannerState(false);
    } else {
      applyBannerState(true);
    }
  }
  private void applyBannerState(boolean paramBoolean) {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    hideBanner();
  }
  /**
   * With the ad manager, the shared banner is reused and tagged. Otherwise a new view is created
   * only when ads are enabled, and it is placed in the layout at once in keepBannerInLayout mode.
   * Any exception leaves bannerView as it was, possibly null.
   */
  private void loadBannerView() {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    try
    {
      if (AppConfig.useAdManager) {
        this.bannerView = ServerSelectActivity.getAdManager(this).getBannerAd();
        this.bannerView.setTag2("ViewerPageActivity");
      } else {
        this.bannerView = (AppConfig.adsEnabled ? new VaultMoPubView(this, "ViewerPageActivity", "YOUR_AD_UNIT_ID") : null);
        if (this.bannerView != null) {
          if (AppConfig.keepBannerInLayout) {
            bannerLayout.addView(this.bannerView);
          }
          this.bannerView.loadAd();
        }
      }
      Logger.logDebugFormat(Logger.getMethodName2(), "getNameView:%s", this.bannerView == null ? "vaultMoPubView is null" : this.bannerView.getNameView());
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Collapses the banner area, detaches the view unless it is kept in the layout, marks it
   * unloaded and stops autorefresh.
   */
  private void hideBanner() {
    Logger.logDebugFormat(Logger.getMethodName2(), "ViewerPageActivity");
    label196:
    if (this.bannerLayout != null) {
      this.bannerLayout.setVisibility(View.GONE);
      if (this.bannerView != null) {
        if (!AppConfig.keepBannerInLayout) {
          this.bannerLayout.removeView(this.bannerView);
        }
        this.bannerView.setBannerLoaded(false);
        this.bannerView.setAutorefreshEnabled(false);
        if ((!VaultMoPubView.forceRefresh) ||
                (AppUtils.isCameraBusy())) {
          // Leaves the labeled block, skipping the forced refresh unless
          // VaultMoPubView.forceRefresh is set and the camera is idle.
          break label196;
        }
        this.bannerView.forceRefresh();
      }
    }
  }
  /**
   * Mirrors initBannerLayout but also makes the layout visible, loads the banner lazily if none
   * exists yet, and falls back to hideBanner while the camera is busy or streaming.
   */
  void showBannerIfAllowed() {
    if (AppUtils.isCameraBusy() == false&& (!Flags.streaming)) {
      if (bannerLayout != null) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (bannerView == null) {
          loadBannerView();
        }
        if (!AppConfig.keepBannerInLayout) {
          if ((this.bannerView != null) &&
                  (this.bannerView.getParent() == null)) {
            this.bannerLayout.addView(this.bannerView);
            this.bannerView.setAutorefreshEnabled(true);
          }
        } else if (this.bannerView != null) {
          this.bannerView.setAutorefreshEnabled(true);
        }
      }
    } else {
      hideBanner();
    }
  }
  @Override
  public void onBackPressed() {
    Logger.logDebug(Logger.getMethodName2());
    // Back first navigates inside the current page when it has history; only then is the banner
    // hidden and the activity closed.
    ViewerPageFragment fragment = (ViewerPageFragment) pagerAdapter.getPage(currentPage);
    if(fragment != null && fragment.canGoBack()) {
      fragment.goBack();
    } else {
      updateBannerState();
      super.onBackPressed();
    }
    Logger.logError(Logger.getMethodName2());
  }
}
