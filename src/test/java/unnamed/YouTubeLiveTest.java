/*
 * Robolectric tests that drive the camera screen through YouTube live: sign-in, the create dialog,
 * going live, chat and bans, ending, and the error paths of the underlying tasks. setUp starts
 * local servers for the YouTube Data API, Google sign-in, RTMP ingest and session reports, points
 * YouTubeClient at the API server, and registers the test account on the device. pressGoLive opens
 * the camera, picks the account and confirms the create dialog; goLive then waits until the server
 * reports the broadcast live. Tests assert on what the servers recorded, on the app's saved
 * settings, and on the dialogs shown. Static state (Flags.streaming, the capture mode, the task
 * manager's transition flag, the chat poller singleton, live nodes, the launcher instance)
 * outlives a test, so tearDown resets it before stopping the servers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.RtmpServer;
import com.dradalia.camerafi2.HostEncoders;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.WebviewActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveChatBan;
import com.google.api.services.youtube.model.LiveStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import googlesignin.GoogleSignInServer;
import service.ServiceServer;
import youtubeapi.YouTubeApiServer;

/**
 * YouTube live from the launcher, for a Google account of the device that the app is signed in with: the camera
 * screen's create dialog, going live, the side panel's chat and ban, and the end with its figures, against the
 * YouTube Data API stand-in and the local RTMP server; then the rules that the tasks rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = {HostEncoders.class})
public class YouTubeLiveTest {
    // The one device account most tests use; setUp registers it with AccountManager and the
    // sign-in server, and pickAccount waits for it to appear in settings.
    private static final String ACCOUNT = "ann@gmail.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeApiServer youtube;
    private GoogleSignInServer google;
    // Null until a test opens the camera; the task-level tests never set it, so tearDown has to
    // check for null.
    private MainActivity camera;
    private AppConfig settings;
    // Created with the test instance but started and stopped in setUp and tearDown, so every test
    // gets a fresh ingest server.
    private final RtmpServer rtmp = new RtmpServer();
    private ServiceServer reports;

    @Before
    public void setUp() throws Exception {
        // The poller is a singleton reached through getInstance, so without this reset a poller
        // bound to an earlier test's finished activity would be reused.
        ReflectionHelpers.setStaticField(LiveChatPoller.class, "instance", null);
        youtube = YouTubeApiServer.start();
        // The client's root URL is static, so every YouTube call the app makes in this test goes
        // to the server just started.
        YouTubeClient.rootUrl = youtube.rootUrl();
        // Ann's Google account, added on the device, which holds its token for the profile
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        google = GoogleSignInServer.start();
        // The token comes from GoogleAuthUtil for the scope held in ProfileOriginalTask's private
        // constant, so the sign-in server accepts exactly the token the app's profile lookup will
        // present.
        google.addAccount(ACCOUNT, "Ann", GoogleAuthUtil.getToken(app, ACCOUNT,
                (String) ReflectionHelpers.getStaticField(ProfileOriginalTask.class, "PROFILE_SCOPE")));
        // Reads the same stored settings the app writes, which is how the tests see the saved
        // account, stream key and IDs.
        settings = new AppConfig(app);
        rtmp.start();
        reports = ServiceServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            // Streaming stops before the poller and the activity go, so the output does not keep
            // publishing to an RTMP server that is about to stop.
            camera.stopStreaming();
            LiveChatPoller.getInstance(camera).stopPolling();
            camera.finish();
        }
        // These static values survive between tests in the same JVM; a test that ends while live
        // would otherwise start the next one already streaming or mid-transition.
        Flags.streaming = false;
        MainActivity.currentCaptureMode = 0;
        YouTubeTaskManager.getInstance().setTransitionRunning(false);
        LiveNodeManager.releaseNodes();
        ServerSelectActivity.clearInstance();
        // The servers stop last, after the app has stopped calling them.
        youtube.stop();
        google.stop();
        rtmp.stop();
        reports.stop();
    }

    /** The device's account chooser that the camera screen opens on YouTube: Ann's account picked, then kept. */
    private void pickAccount() throws Exception {
        Intent chooser;
        while (!(chooser = shadowOf(camera).getNextStartedActivity()).getComponent().getClassName().endsWith("ChooseTypeAndAccountActivity"));
        // Answers the chooser the way the device would, with the account's name and the Google
        // account type as extras.
        shadowOf(camera).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // The result is handled asynchronously, so the account is picked only once its address has
        // been saved to settings.
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ACCOUNT.equals(settings.getGmail());
            }
        });
    }

    /** The launcher's YouTube and camera mode, then the shot button's create dialog, filled in and confirmed ("Go live"). */
    private void pressGoLive(String title) throws Exception {
        camera = LiveCalls.openCamera(R.id.imageViewServerYoutube);
        pickAccount();
        camera.findViewById(R.id.imageViewShot).performClick();
        BroadcastCreateDialog dialog = LiveCalls.awaitDialog(BroadcastCreateDialog.class);
        ((EditText) dialog.findViewById(R.id.create_dialog_title)).setText(title);
        ((Spinner) dialog.findViewById(R.id.spinnerPrivacy)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinnerResolution)).setSelection(1);
        // The selections reach settings only through the spinners' listeners. Waiting here ensures
        // the create button sends these values and not the defaults.
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return "unlisted".equals(settings.getPrivacyStatus()) && "720p".equals(settings.getResolution());
            }
        });
        // Returns without waiting, so callers can check outcomes where no broadcast goes live: an
        // empty title, or a channel not enabled for live.
        dialog.findViewById(R.id.youtubeCreateBtn).performClick();
    }

    /** pressGoLive, then waits for the broadcast to go live. */
    private LiveBroadcast goLive(String title) throws Exception {
        pressGoLive(title);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                // Looks only at the first broadcast, which assumes each test creates at most one.
                return !youtube.broadcasts().isEmpty()
                        && "live".equals(youtube.broadcasts().get(0).getStatus().getLifeCycleStatus());
            }
        });
        return youtube.broadcasts().get(0);
    }

    /** Waits for the user button to show the signed-in account's picture. */
    private void awaitUserPicture() throws Exception {
        final ImageView user = (ImageView) camera.findViewById(R.id.imageVieUserPhoto);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return user.getDrawable() != null;
            }
        });
    }

    /** Waits for the report stand-in to hold a form of the script with these fields. */
    private Map<String, String> awaitReport(final String script, final String id, final String field, final String value) throws Exception {
        // A one-element array lets the anonymous condition hand its match back to this method.
        final Map<String, String>[] found = new Map[1];
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                // Every form is checked on each poll and a later match overwrites an earlier one,
                // so the newest matching form is returned.
                for (Map<String, String> form : reports.received()) {
                    if (script.equals(form.get("script")) && id.equals(form.get("Id")) && value.equals(form.get(field))) {
                        found[0] = form;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void goLiveMakesABroadcastBoundToAStreamTakesItLiveAndStreamsToTheIngestionAddress() throws Exception {
        LiveBroadcast broadcast = goLive("Morning show");

        // signed in through the chooser: Ann, whose picture the user button shows
        assertEquals("Ann", settings.getName());
        // The picture loads after the name is saved, so it has to be awaited.
        awaitUserPicture();
        assertEquals("Morning show", broadcast.getSnippet().getTitle());
        assertEquals("unlisted", broadcast.getStatus().getPrivacyStatus());
        LiveStream stream = youtube.stream(broadcast.getContentDetails().getBoundStreamId());
        assertEquals("720p", stream.getCdn().getResolution());
        // what the RTMP output and the side panel go on with
        assertEquals(stream.getCdn().getIngestionInfo().getStreamName(), settings.getStreamKey());
        assertEquals(broadcast.getId(), settings.getBroadcastId());
        assertEquals(broadcast.getSnippet().getLiveChatId(), settings.getChatId());
        assertTrue(Flags.streaming);
        // the live output publishes to the stream's ingestion address, which the local RTMP server records
        File flv = RtmpServer.recording(settings.getStreamKey());
        camera.stopStreaming();
        // The file is complete only once the live output has stopped running.
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !LiveNodeManager.liveOutput.isRunning();
            }
        });
        // An FLV header is 9 bytes, followed by a 4-byte previous-tag-size, 13 bytes in all, so
        // anything longer holds at least one media tag.
        assertTrue(flv.length() > 13);
        // the session report of the broadcast
        Map<String, String> insert = awaitReport("s_live_insert.php", broadcast.getId(), "ServerName", "Youtube");
        assertEquals("720p", insert.get("Resolution"));
        assertEquals("Morning show", insert.get("Title"));
    }

    /** The user button's "sign in with a different account?" OK, then the page that it opens. */
    private WebView openSignInPage() throws Exception {
        camera.findViewById(R.id.imageVieUserPhoto).performClick();
        // The user button asks first; only the positive answer creates the authentication page.
        LiveCalls.awaitAlert(app.getString(R.string.w_u_like_to_sign_in_different_account))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                // The page lives in a private field of the activity and appears asynchronously, so
                // it is read by reflection once it is non-null.
                return ReflectionHelpers.getField(camera, "authWebView") != null;
            }
        });
        return ReflectionHelpers.getField(camera, "authWebView");
    }

    @Test
    public void theUserButtonSignsInWithADifferentAccountAndKeepsItAndItsCredential() throws Exception {
        // This account exists only on the sign-in server, not on the device, so it can be reached
        // only through the web page.
        google.addAccount("bob@gmail.com", "Bob", "ya29.bob-on-another-device");
        camera = LiveCalls.openCamera(R.id.imageViewServerYoutube);
        pickAccount();
        // a redirect whose code the token endpoint refuses: the page goes, and the user can try again
        final WebView refused = openSignInPage();
        // Calls the page's client directly with a code the server never issued; the test then
        // waits for the page to be detached from the screen.
        shadowOf(refused).getWebViewClient().shouldOverrideUrlLoading(refused, "http://storefront.example/?code=never-issued");
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return refused.getParent() == null;
            }
        });

        // the browser: the authorization page that the app asked for, Bob signing in on it, and its redirect
        WebView web = openSignInPage();
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        assertEquals("accounts.google.com", page.getHost());
        // The sign-in form is posted by the test itself with redirects off, so the 302 and its
        // Location header can be captured.
        HttpURLConnection signIn = (HttpURLConnection) page.openConnection();
        signIn.setInstanceFollowRedirects(false);
        signIn.setDoOutput(true);
        signIn.getOutputStream().write("Email=bob%40gmail.com".getBytes("UTF-8"));
        assertEquals(302, signIn.getResponseCode());
        // the phone hands the redirect, with its code on plain HTTP, to the page's client, which keeps it from the net
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, signIn.getHeaderField("Location")));
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());

        // Exchanging the code and fetching the profile happen in the background, so the new name
        // is awaited.
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return "Bob".equals(settings.getName());
            }
        });
        // The stored access token must carry the prefix of the token the sign-in server registered
        // for the second account.
        assertTrue(app.getSharedPreferences("credentials", 0).getString("access_token", "").startsWith("ya29."));
        assertNull(web.getParent()); // the page is gone
    }

    @Test
    public void theVolumeKeyOpensTheCreateDialogAndStartsNoLive() throws Exception {
        camera = LiveCalls.openCamera(R.id.imageViewServerYoutube);
        pickAccount();
        // The volume-up key acts like the shot button: it opens the same dialog without going
        // live.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        LiveCalls.awaitDialog(BroadcastCreateDialog.class);
        assertFalse(Flags.streaming);
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        pressGoLive("");
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        // Besides the toast, an empty title creates no broadcast and does not start streaming.
        assertEquals("Input your broadcast title", ShadowToast.getTextOfLatestToast());
        assertTrue(youtube.broadcasts().isEmpty());
        assertFalse(Flags.streaming);
    }

    @Test
    public void chatShowsInTheSidePanelAndABanReachesTheApi() throws Exception {
        LiveBroadcast broadcast = goLive("Chat show");
        String chatId = broadcast.getSnippet().getLiveChatId();
        // True means the server accepted the message; the same call returns false once the author
        // is banned.
        assertTrue(youtube.addChatMessage(chatId, "UCtroll", "Troll", "spam"));
        assertTrue(youtube.addChatMessage(chatId, "UCfan", "Fan", "hello"));

        camera.findViewById(R.id.youtube_chat_btn).performClick();
        final ListView chat = (ListView) camera.findViewById(R.id.youtube_chat_listview);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return chat.getAdapter() != null && chat.getAdapter().getCount() == 2;
            }
        });
        // Row 1 is the second message added; row 0 is the first author's, which the ban below
        // uses.
        View row = chat.getAdapter().getView(1, null, chat);
        assertEquals("hello", ((TextView) row.findViewById(R.id.text_writer_message)).getText().toString());
        // the author's picture, loaded from the URL that the message gives
        final ImageView photo = (ImageView) row.findViewById(R.id.image_writer_photo);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return photo.getDrawable() != null;
            }
        });

        // the troll's row, then the block dialog's OK
        chat.performItemClick(null, 0, 0);
        AlertDialog block = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Troll", shadowOf(block).getMessage().toString());
        block.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !youtube.bans().isEmpty();
            }
        });
        LiveChatBan ban = youtube.bans().get(0);
        assertEquals("UCtroll", ban.getSnippet().getBannedUserDetails().getChannelId());
        // The server refuses the banned channel's next message, so the ban reached the API.
        assertFalse(youtube.addChatMessage(chatId, "UCtroll", "Troll", "more spam"));
    }

    @Test
    public void endingCompletesTheBroadcastAndTheResultDialogShowsItsFigures() throws Exception {
        LiveBroadcast broadcast = goLive("Short show");
        // The figures are set on the server, so the result dialog can only show them by fetching
        // them after the end.
        youtube.setConcurrentViewers(broadcast.getId(), 42);
        youtube.addLikes(broadcast.getId(), 7, 1);

        // the shot button while live, then the close dialog's OK
        camera.findViewById(R.id.imageViewShot).performClick();
        // While live, the shot button asks to close the live; its positive answer ends the
        // broadcast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveResultDialog result = LiveCalls.awaitDialog(LiveResultDialog.class);

        assertEquals("complete", youtube.broadcast(broadcast.getId()).getStatus().getLifeCycleStatus());
        assertFalse(Flags.streaming);
        assertEquals("7", ((TextView) result.findViewById(R.id.liveResultTextLikes)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.liveResultTextDislikes)).getText().toString());
        assertEquals("42", ((TextView) result.findViewById(R.id.liveResultTextViewCount)).getText().toString());
        // The end is reported as an update form for the same broadcast with its status set to End.
        awaitReport("s_live_update.php", broadcast.getId(), "Status", "End");
    }

    @Test
    public void aChannelNotEnabledForLiveStreamingIsOfferedTheSignupPage() throws Exception {
        // Disables live streaming for the token of the YouTube task scope, which is the token the
        // app presents when creating the broadcast.
        youtube.disableLiveStreaming(GoogleAuthUtil.getToken(app, ACCOUNT,
                (String) ReflectionHelpers.getStaticField(YouTubeAsyncTask.class, "YOUTUBE_SCOPE")));
        pressGoLive("Morning show");
        final String signup = app.getString(R.string.youtube_live_streaming_signup);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                // Waits for a dialog that is showing and carries the signup title, not just the
                // latest dialog.
                return alert != null && alert.isShowing() && signup.equals(shadowOf(alert).getTitle().toString());
            }
        });
        assertTrue(youtube.broadcasts().isEmpty());
        assertFalse(Flags.streaming);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity start happens on the main looper, so the looper is run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page opens the account chooser for the device account, continuing to YouTube's
        // features page.
        assertEquals("https://accounts.google.com/AccountChooser?Email=ann%40gmail.com&continue=https%3A%2F%2Fwww.youtube.com%2Ffeatures",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void goingLiveWithoutTheGoogleAccountSignsOutKeepsTheChatAndSignsInAgainFromTheLauncher() throws Exception {
        // what an earlier sign-in left, without its Google account, and the chat of an earlier live
        settings.saveAccount("", "Ann", "http://pic/ann");
        // A Facebook id, account row and chat message, so the test can check what the sign-out
        // clears and what it keeps.
        settings.setFacebookId("page-7");
        new FbAccountDatabase(app, null).addAccount("Ann's Kitchen", "page-7", "http://pic/7", "ann@example.com", 1);
        new ChatDatabase(app, ChatDatabase.DATABASE_VERSION).insertMessage("Bob", "hello");

        camera = LiveCalls.openCamera(R.id.imageViewServerYoutube);
        camera.findViewById(R.id.imageViewShot).performClick();
        BroadcastCreateDialog dialog = LiveCalls.awaitDialog(BroadcastCreateDialog.class);
        ((EditText) dialog.findViewById(R.id.create_dialog_title)).setText("Show");
        dialog.findViewById(R.id.youtubeCreateBtn).performClick();
        AlertDialog signedOut = LiveCalls.awaitAlert(app.getString(R.string.automatically_logged_out));
        while (shadowOf(camera).getNextStartedActivity() != null);
        signedOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // A new instance reads the stored values afresh after the sign-out.
        AppConfig account = new AppConfig(app);
        assertEquals("", account.getName());
        assertEquals("", account.getPhotoUri());
        assertEquals("", account.getFacebookId());
        assertTrue(new FbAccountDatabase(app, null).getAccounts().isEmpty());
        // The sign-out clears the profile and the Facebook accounts but leaves the one chat
        // message.
        assertEquals(1, new ChatDatabase(app, ChatDatabase.DATABASE_VERSION).queryAll().getCount());
        assertTrue(youtube.broadcasts().isEmpty());

        // the launcher that the sign-out opened: its camera mode brings the account chooser back
        Intent select = shadowOf(camera).getNextStartedActivity();
        assertEquals(ServerSelectActivity.class.getName(), select.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(ServerSelectActivity.class, select).setup().get();
        launcher.findViewById(R.id.buttonCameraMode).performClick();
        // Returns the launcher's result to the camera as the answer to the launcher's intent;
        // pickAccount then shows the chooser comes back.
        shadowOf(camera).receiveResult(select, Activity.RESULT_OK, shadowOf(launcher).getResultIntent());
        pickAccount();
    }

    @Test
    public void anAccountThatIsNotOnTheDeviceFailsAuthorization() throws Exception {
        // Records each callback as a string in reports, along with the error code and result data.
        final LiveCalls calls = new LiveCalls();
        // The account is not on the device, so getting its token fails before any call to the API.
        YouTubeTaskManager.getInstance().startInsertBroadcast(app, "bob@gmail.com", "Show", "", "720p", "public", false, calls);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !calls.reports.isEmpty();
            }
        });
        assertEquals("onError InsertBroadcast", calls.reports.get(0));
        // Besides the error callback, the controller receives the primary error code and no
        // broadcast is created.
        assertEquals(ErrorCodes.ERROR_CODE_PRIMARY, calls.code);
        assertTrue(youtube.broadcasts().isEmpty());
    }

    @Test
    public void aBroadcastThatNeverWentLiveCannotBeCompleted() throws Exception {
        LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startInsertBroadcast(app, ACCOUNT, "Show", "", "720p", "public", false, calls);
        // A broadcast is inserted but never taken live, so its lifecycle stays at ready.
        calls.await("onSuccess InsertBroadcast");
        String id = ((BroadcastInfo) calls.data).getBroadcastId();

        final LiveCalls complete = new LiveCalls();
        // Asks for the complete transition straight from ready, which the API refuses.
        YouTubeTaskManager.getInstance().startCompleteTransition(app, ACCOUNT, id, complete);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !complete.reports.isEmpty();
            }
        });
        // the API refuses ("Invalid transition"): the controller gets an error, not the result
        assertEquals("onError CompleteTransition", complete.reports.get(0));
        // The refused transition leaves the broadcast's lifecycle unchanged.
        assertEquals("ready", youtube.broadcast(id).getStatus().getLifeCycleStatus());
    }
}
