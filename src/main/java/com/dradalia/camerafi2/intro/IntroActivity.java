/*
 * Runs the launch screen. On a fresh start it fetches a per-language config document over HTTP,
 * falling back to a common one, and parses its tagged values into the shared appConfig. It may
 * then prompt for a store update before continuing. Launching then branches on a first-run
 * preference, the config's event flags and a camera-busy check: it opens the info screen, opens
 * the event screen, shows an interstitial ad, or just waits and closes. Background threads poll
 * static flags on ServerSelectActivity and the ad manager with bounded waits, and a ten-second
 * timer closes the screen if no ad has been shown.
 */
package com.dradalia.camerafi2.intro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.dradalia.camerafi2.AppInfoActivity;
import com.dradalia.camerafi2.EventActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.ServerSelectActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import unnamed.AppConfig;
import unnamed.AppSettings;
import unnamed.AppUtils;
import unnamed.LiveBaseActivity;
import unnamed.Logger;

@SuppressLint("DefaultLocale")
public class IntroActivity extends Activity {

    /**
     * Set to the live instance in onCreate and cleared in onDestroy only while it still points to
     * that instance.
     */
    public static IntroActivity instance = null;

    /**
     * Filled by loadAppConfig during onCreate and read by launchApp, so launchApp must not run
     * before onCreate has loaded it.
     */
    public static AppSettings appConfig;

    /**
     * Set by the ten-second timer in loadInterstitial so that an ad finishing its load afterwards
     * is not shown.
     */
    private boolean timedOut;
    /**
     * Set whenever show() is called; the timer checks it to decide whether to close the screen.
     */
    private boolean interstitialShown;
    private MoPubInterstitial interstitial;
    private ImageView backgroundView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);

        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");
        Log.d("intro_trace", String.format("IntroActivity:onCreate S->"));

        long initTime = System.currentTimeMillis();

        instance = this;

        // A non-null bundle means the system is recreating this screen, so it just reports
        // RESULT_OK and closes instead of running the startup flow again.
        if (savedInstanceState != null) {
            Log.d("camerafi", "duplication IntroActivity onCreate -> finish");
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return;
        } else {
            backgroundView = (ImageView)findViewById(R.id.ImageViewIntroBackground);
            progressBar = (ProgressBar)findViewById(R.id.progressBarIntro);

            // permitAll relaxes the thread policy so that the blocking HTTP reads in loadAppConfig
            // can run here on the main thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            appConfig = loadAppConfig();
            if (appConfig.isUpdateAvailable()) {
                String currentVersion = getVersionName();
                String version = appConfig.getVersion();
                // Either version string can be empty: getVersionName returns "" when the package
                // lookup fails. In that case the dialog is skipped and the launch continues.
                if (!currentVersion.equals("") && !version.equals("")) {
                    if (appConfig.compareVersion(currentVersion) > 0) {
                        // The positive button closes this screen and opens the store listing
                        // chosen by AppConfig.isCamerafi2Build. If no app can handle the store
                        // link, the exception is swallowed and the user is left with no screen
                        // from this flow.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.software_update).setMessage(R.string.new_version_available).setIcon(R.drawable.ic_launcher).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialoginterface, int i) {
                                finish();
                                Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
                                marketLaunch.setData(Uri.parse(AppConfig.isCamerafi2Build ? "market://details?id=com.dradalia.camerafi2" : "market://details?id=com.dradalia.camerafi.live"));
                                try {
                                    startActivity(marketLaunch);
                                } catch (ActivityNotFoundException e) {
                                    // no app available to handle this link
                                }
                            }
                        });
                        // With a forced update there is no negative button, and the dialog is not
                        // cancelable, so the store button is the only way out.
                        if (!appConfig.isForceUpdate()) {
                            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    scheduleLaunch();
                                }

                            });
                        }
                            builder.setCancelable(false);
                            builder.show();

                    } else {
                        scheduleLaunch();
                    }
                } else {
                    scheduleLaunch();
                }
            } else {
                scheduleLaunch();
            }
        }
        Log.d("intro_trace", String.format("IntroActivity:onCreate <-E time:%d", System.currentTimeMillis() - initTime));
    }

    /**
     * Marks the result OK and then picks the exit. With event notification on, it navigates and
     * opens the event screen unless the event is hidden. With it off, it only waits and closes.
     */
    public void launchApp() {
        Logger.logDebug(Logger.getMethodName2());

        setResult(Activity.RESULT_OK, new Intent());

        if (appConfig.isEventNotify()) {
            if (!appConfig.isEventHidden(this)) {
                waitAndNavigate(true);
            } else {
                waitAndNavigate(false);
            }
        } else {
            waitAndFinish();
        }
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Polls ServerSelectActivity.mainUiEnabled off the UI thread up to 30 times at 100 ms, so it
     * waits at most about 3 seconds. After that it continues whether or not the flag became true.
     */
    private void waitAndNavigate(final boolean openEvent) {
        Logger.logDebug(Logger.getMethodName2());

        backgroundView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {

                int count = 0;
                // Because count++ is checked after the flag, the sleep body runs at most 30 times;
                // a flag already true skips the loop entirely.
                while (!ServerSelectActivity.mainUiEnabled && count++ < 30) {
                    try {
                        Logger.logDebugFormat(Logger.getMethodName2(), "wait queryInventoryFinished:%s %d", ServerSelectActivity.mainUiEnabled, count);
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                    }
                }

                if (openEvent) {
                    Intent intent = new Intent(IntroActivity.this, EventActivity.class);
                    IntroActivity.this.startActivity(intent);
                    IntroActivity.this.finish();

                } else {
                    // Never show ad if purchased
                    Logger.logDebugFormat(Logger.getMethodName2(), "Interstitial Util.getPurchased():%s", AppUtils.isCameraBusy());
                    // The ad is loaded only when AppUtils.isCameraBusy() returns false. Otherwise
                    // the screen takes the plain timed-close path.
                    if (!AppUtils.isCameraBusy()) {
                        // loadInterstitial is run on the UI thread because it touches views and
                        // creates a Handler, which binds to the calling thread's looper.
                        IntroActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                                }
                                loadInterstitial();

                            }
                        });
                    } else {
                       waitAndFinish();
                    }
                }
            }
        }).start();
        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Fetches the interstitial from the ad manager and either shows it at once if it is ready, or
     * shows it when its load callback fires. A ten-second timer covers every branch. Failure,
     * click and dismissal each close the screen. If the manager returns null, only the timer
     * remains, so the screen closes after ten seconds.
     */
    private void loadInterstitial() {
        Logger.logDebug(Logger.getMethodName2());
        final long loadInterstitialTime = System.currentTimeMillis();

        // Both flags are reset on each call because the listener callbacks and the timer read them
        // later.
        timedOut = false;
        interstitialShown = false;

        interstitial = ServerSelectActivity.getVaultAdManager(this).getInterstitial();
        Logger.logDebugFormat(Logger.getMethodName2(), "moPubInterstitial:%s", interstitial);
        if (interstitial != null) {
            Logger.logDebugFormat(Logger.getMethodName2(), "moPubInterstitial.load();");
            interstitial.load();
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "IntroActivity interstitial.isReady():%s %s, timeoutMoPubInterstitial:%s", interstitial.isReady(), IntroActivity.this.interstitial.isReady(), timedOut);

                    // A load that completes after the timer has set timedOut is ignored, because
                    // the screen is already finishing.
                    if(!timedOut) {
                        Logger.logDebugFormat(Logger.getMethodName2(), "moPubInterstitial.show(); 1 %s", System.currentTimeMillis() - loadInterstitialTime);

                        // The instance field is re-checked rather than the callback argument. If
                        // it is not ready, the screen closes without an ad.
                        if(IntroActivity.this.interstitial.isReady()) {
                            interstitialShown = true;
                            IntroActivity.this.interstitial.show();
                            backgroundView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            Logger.logDebugFormat(Logger.getMethodName2(), "MoPubInterstitial timeout 1");
                            finish();
                        }
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "IntroActivity errorCode:%s", errorCode);

                    finish();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) { 
                    Logger.logDebugFormat(Logger.getMethodName2(), "IntroActivity");
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "IntroActivity");

                    finish();
                }

                @Override
                public void onInterstitialDismissed(final MoPubInterstitial interstitial) {
                    Logger.logDebugFormat(Logger.getMethodName2(), "IntroActivity");

                    finish();
                }
            });
            Logger.logDebugFormat(Logger.getMethodName2(), "moPubInterstitial.isReady():%s", interstitial.isReady());

            // Show right away if the ad is already loaded
            if (interstitial.isReady()) {
                Logger.logDebugFormat(Logger.getMethodName2(), "moPubInterstitial.show(); 2");
                interstitialShown = true;
                interstitial.show();
                backgroundView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                finish();
            }
		}
        // Give up and close the intro if no ad was shown within 10 seconds
        Handler handler = new Handler();
        // Example: if the load callback never fires, then at 10000 ms interstitialShown is still
        // false, so timedOut becomes true and the screen finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logDebugFormat(Logger.getMethodName2(), "postDelayed run %s", System.currentTimeMillis() - loadInterstitialTime);
                if (!interstitialShown) {
                    timedOut = true;
                    Logger.logDebugFormat(Logger.getMethodName2(), "MoPubInterstitial timeout 2");
                    finish();
                }
            }
        }, 10000);

        Logger.logError(Logger.getMethodName2());
    }

    /**
     * Closes the intro and then starts AppInfoActivity. It is used for the first-run path.
     */
    public void openAppInfo() {
        finish();

        Intent intent = new Intent(this, AppInfoActivity.class);
        startActivity(intent);
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the initial Back press, so Back cannot dismiss the intro. Held-key repeats
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Posting with zero delay defers the launch decision until after onCreate returns, on the main
	 * looper. Reading "is_first_run" with a default of true means a missing preference counts as a
	 * first run. The flag is then cleared through LiveBaseActivity.saveFirstRunFlag before the
	 * info screen opens.
	 */
	private void scheduleLaunch() {
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                boolean firstRun = PreferenceManager.getDefaultSharedPreferences(IntroActivity.this).getBoolean("is_first_run", true);
                if (firstRun) {
                    LiveBaseActivity.saveFirstRunFlag(IntroActivity.this, false);
                    openAppInfo();
                } else {
                    launchApp();
                }
			}
		}, 0);
	}

	/**
	 * Returns the installed package's version name, or "" if the lookup throws.
	 */
	private String getVersionName() {
        String version = "";
		try {
			PackageInfo packageInfo = IntroActivity.this.getPackageManager().getPackageInfo(IntroActivity.this.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {

		}
        return version;
	}

    /**
     * Downloads the config for the given region with 3-second connect and read timeouts and no
     * cache. It returns the body with "\n" after every line, the literal "404" on HTTP 404, and ""
     * for any other status or on any exception. The reader and connection are released in finally
     * on every path.
     */
    private String fetchRemoteConfig(String region) {
        String versionFilePath = String.format("http://www.appupdates.example/update/%s/%s/app_config", AppConfig.isCamerafi2Build ? "camerafi2" : "live_new", region);
        StringBuilder result = new StringBuilder();
        HttpURLConnection httpConn = null;
        BufferedReader in = null;
        try {
            URL url = new URL(versionFilePath);
            URLConnection urlConnection = url.openConnection();

            if (urlConnection != null) {
                httpConn = (HttpURLConnection)urlConnection;
                httpConn.setConnectTimeout(3000);
                httpConn.setReadTimeout(3000);
                httpConn.setUseCaches(false);
                int responseCode = httpConn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));

                    String line = "";
                    while((line = in.readLine()) != null) {
                        result.append(line + "\n");
                    }
                } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    result.append("404");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return result.toString();
    }

    /**
     * Returns the text between <tag> and </tag> for items[index], or "" if that pair is missing or
     * out of order. Indices 0 to 4 require "</notify_event>" to be present, and index 5 requires
     * "</video_id>". An index above 5 yields "", while a negative index would fail on the array
     * lookup. Example: content containing "<event_id>7</event_id>" with index 3 returns "7".
     */
    private String extractConfigValue(String content, int index) {
        String value = "";
        if ((content.contains("</notify_event>") && index <= 4) || (content.contains("</video_id>") && index == 5)) {
            String[] items = {"new_version", "notify_update", "force_update", "event_id", "notify_event", "video_id"};
            String startTag = String.format("<%s>", items[index]);
            String endTag = String.format("</%s>", items[index]);
            int start = content.indexOf(startTag);
            int end = content.indexOf(endTag);
            // The end tag must start at or after the end of the start tag. Otherwise substring
            // would get an inverted range.
            if (start >= 0 && end >= start + startTag.length()) {
                value = content.substring(start + startTag.length(), end);
            }
        }
        return value;
    }

    /**
     * Tries the device-language region first and retries with "common" only when the server
     * answered 404. A timeout or other error gives "" and no retry. Content without
     * "</notify_event>" leaves the AppSettings exactly as constructed.
     */
    private AppSettings loadAppConfig() {
        AppSettings config = new AppSettings();
        String region = AppUtils.getLanguage(this);
        String content = fetchRemoteConfig(region);
        if (content.equals("404")) {
            region = "common";
            content = fetchRemoteConfig(region);
        }
        if (content.contains("</notify_event>")) {
            String version = extractConfigValue(content, 0);
            String notifyUpdate = extractConfigValue(content, 1);
            String forceUpdate = extractConfigValue(content, 2);
            String eventId = extractConfigValue(content, 3);
            String notifyEvent = extractConfigValue(content, 4);
            String videoId = extractConfigValue(content, 5);
            config.setVersion(version);
            // Only the exact lowercase text "true" sets a flag; any other value, including an
            // empty one, means false.
            config.setUpdateAvailable(notifyUpdate.equals("true"));
            config.setForceUpdate(forceUpdate.equals("true"));
            int launchCount = 0;
            try {
                // A missing or non-numeric event id leaves launchCount at 0.
                launchCount = Integer.parseInt(eventId);
            } catch (Exception e) {}
            config.setEventId(launchCount);
            config.setEventNotify(notifyEvent.equals("true"));
            config.setEventVideoId(videoId);
            config.setRegion(region);
        }
        return config;
    }

    private void showMessageDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }


    /**
     * Sleeps 3 seconds and then shows the progress bar on the UI thread. When
     * AppConfig.showBannerAd is on, it also polls the ad manager's banner state up to twice at
     * 1-second intervals. The screen then closes, about 3 to 5 seconds after the call.
     */
    private void waitAndFinish() {
        Logger.logDebug(Logger.getMethodName2());

        backgroundView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            public void run() {
                // If the first sleep is interrupted, the progress-bar step is skipped, but the
                // banner wait and finish() still run.
                try {
                    Thread.sleep(3000);
                    IntroActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (Exception e) {
                    Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                }

                if (AppConfig.showBannerAd) {
                    int count = 0;
                    while (!ServerSelectActivity.getVaultAdManager(IntroActivity.this).isBannerLoaded() && count++ < 2) {
                        try {
                            Logger.logDebugFormat(Logger.getMethodName2(), "wait bannerLoaded:%s %d", ServerSelectActivity.getVaultAdManager(IntroActivity.this).isBannerLoaded(), count);
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            Logger.logErrorFormat(Logger.getMethodName2(), Logger.formatException(e));
                        }
                    }
                }
                finish();
            }
        }).start();

        Logger.logError(Logger.getMethodName2());
    }

    @Override
    protected void onDestroy() {
        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");

        // The check keeps a newer instance, already stored in the static field, from being cleared
        // by an older one being destroyed.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");

        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");

        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebugFormat("IntroActivity:" + Logger.getMethodName2(), "");

        super.onActivityResult(requestCode, resultCode, data);
    }
}
