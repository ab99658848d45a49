package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.kyleduo.switchbutton.SwitchButton;
import com.facebook.internal.FacebookInitProvider;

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

import com.dradalia.camerafi2.HostEncoders;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;
import com.dradalia.camerafi2.RtmpServer;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.statistics.ListViewMultiChartActivity;

import java.io.File;
import java.time.Duration;

import facebookgraph.GraphServer;

/**
 * Facebook live from the launcher, for a user whose Facebook account is on the device and who runs a page and
 * belongs to a group: login and the choice of where to go live, a USB camera, the create dialog, the live video on
 * the Graph API stand-in with its stream on the local RTMP server, what the audience does, and the end with its
 * figures; the phone camera alone refused; and the login from the camera screen during another server's live.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = {HostEncoders.class})
public class FacebookLiveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RtmpServer rtmp = new RtmpServer();
    private GraphServer graph;
    private GraphServer.Node user;
    private GraphServer.Node page;
    private GraphServer.Node group;
    private MainActivity camera;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{LiveChatPoller.class, PollingManager.class, StatsDatabase.class, ChatDatabase.class}) {
            ReflectionHelpers.setStaticField(singleton, singleton == LiveChatPoller.class || singleton == PollingManager.class ? "instance" : "mInstance", null);
        }
        LiveNodeManager.displayNode = null; // one left by an earlier screen watches an earlier application
        // the SDK's provider of the manifest, which the phone creates when the app's process starts
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        graph = GraphServer.start();
        user = graph.addUser("Ann", "ann@example.com", "EAAann");
        page = graph.addPage(user, "Ann's Kitchen");
        group = graph.addGroup(user, "Cooking club");
        // the Facebook account that the device holds, which the login signs in
        AccountManager accounts = AccountManager.get(app);
        Account account = new Account("ann@example.com", "com.facebook.auth.login");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "com.facebook.auth.login", "EAAann");
        rtmp.start();
    }

    @After
    public void tearDown() throws Exception {
        if (camera != null) {
            camera.stopStreaming();
            LiveChatPoller.getInstance(camera).stopPolling();
            PollingManager.getInstance(camera).stopPolling();
            camera.finish();
        }
        Flags.streaming = false;
        MainActivity.currentCaptureMode = 0;
        MainActivity.previewing = false;
        MainActivity.themePoll.setRunning(false);
        AccessToken.setCurrentAccessToken(null);
        if (LiveNodeManager.displayNode != null) {
            LiveNodeManager.displayNode.release(); // it watches this run's application
            LiveNodeManager.displayNode = null;
        }
        LiveNodeManager.cameraNode = null;
        LiveNodeManager.releaseNodes();
        ServerSelectActivity.clearInstance();
        graph.stop();
        rtmp.stop();
    }

    /** The launcher's Facebook: login, then the account dialog, where the page is picked. */
    private Activity logInAndPickThePage() throws Exception {
        Activity launcher = LiveCalls.openLauncher(R.id.imageViewServerFacebook);
        AccountSelectDialog dialog = LiveCalls.awaitDialog(AccountSelectDialog.class);
        ListView list = (ListView) dialog.findViewById(com.dradalia.camerafi.live.youtube_lib.R.id.account_list);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        dialog.findViewById(com.dradalia.camerafi.live.youtube_lib.R.id.account_list_dialog_ok_btn).performClick();
        return launcher;
    }

    @Test
    public void aPageGoesLiveWithTheUsbCameraAndTheAudienceShowsUntilTheEnd() throws Exception {
        camera = LiveCalls.openCamera(logInAndPickThePage());
        AppConfig settings = camera.accountHelper;
        assertEquals(page.id, settings.getFacebookId());
        assertEquals(1, settings.getRequesterType());
        assertEquals(user.id, AccessToken.getCurrentAccessToken().getUserId());
        assertEquals("Ann's Kitchen", ((TextView) camera.findViewById(R.id.youtube_title_text)).getText().toString());

        LiveCalls.plugInUsbCamera(camera);

        // the vote board, before going live
        camera.findViewById(R.id.theme_vote_btn).performClick();
        CustomVoteDialog vote = LiveCalls.awaitDialog(CustomVoteDialog.class);
        vote.findViewById(R.id.custom_text_ok_btn).performClick();
        assertTrue(MainActivity.themePoll.isRunning());

        // the business key's statistics (the serial-key server refuses any key: the run starts behind it)
        MainActivity.previewing = true;

        camera.findViewById(R.id.imageViewShot).performClick();
        BroadcastCreateDialog create = LiveCalls.awaitDialog(BroadcastCreateDialog.class);
        EditText title = (EditText) create.findViewById(R.id.create_dialog_title);
        title.setText("");
        create.findViewById(R.id.youtubeCreateBtn).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return "Input your broadcast title".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(graph.liveVideos().isEmpty());
        title.setText("Cooking live");
        create.findViewById(R.id.youtubeCreateBtn).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return Flags.streaming;
            }
        });
        final GraphServer.Node live = graph.liveVideos().get(0);
        assertEquals(page.id, live.owner);
        assertEquals("LIVE", live.get("status"));
        assertEquals("Cooking live", live.get("description"));
        String key = live.get("stream_url").substring(live.get("stream_url").lastIndexOf('/') + 1);
        final File flv = RtmpServer.recording(key);

        // the audience: a comment shows in the side panel's chat, the reactions on the board, and the screen's
        // timer asks for the viewers; all is kept in the live's statistics and chat tables
        graph.addComment(live.id, "501", "Bob", "Looks tasty");
        graph.setLiveViews(live.id, 12);
        for (String type : new String[]{"LIKE", "LIKE", "LIKE", "LOVE", "WOW"}) {
            graph.addReaction(live.id, type);
        }
        camera.findViewById(R.id.youtube_chat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        final ListView chat = (ListView) camera.findViewById(R.id.youtube_chat_listview);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                Cursor row = StatsDatabase.getInstance(camera, 1).getLatestRow();
                boolean filled = row.moveToFirst() && row.getInt(2) == 12 && row.getInt(3) == 3;
                row.close();
                return filled && chat.getAdapter().getCount() == 1 && MainActivity.themePoll.getStats().getValue(0) == 3;
            }
        });
        assertEquals("Bob", ((GroupInfo) chat.getAdapter().getItem(0)).getMessage());
        assertEquals("12", ((TextView) camera.findViewById(R.id.textViewCurrentViewers)).getText().toString());
        assertEquals(1L, MainActivity.themePoll.getStats().getValue(1));
        Cursor comments = ChatDatabase.getInstance(camera, 1).queryAll();
        assertEquals(1, comments.getCount());
        comments.close();

        // the program reaches the ingest server as H.264 and AAC
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() throws Exception {
                return flv.exists() && RtmpServer.countFrames(flv)[0] > 0 && RtmpServer.countFrames(flv)[1] > 0;
            }
        });

        // the end: the shot button, then the close dialog's OK
        camera.findViewById(R.id.imageViewShot).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveResultDialog result = LiveCalls.awaitDialog(LiveResultDialog.class);
        assertEquals("VOD", live.get("status"));
        assertFalse(Flags.streaming);
        assertEquals("3", ((TextView) result.findViewById(R.id.liveResultTextLikes)).getText().toString());
        // the viewers now: none, the live video having ended
        assertEquals("0", ((TextView) result.findViewById(R.id.liveResultTextViewCount)).getText().toString());

        File[] exported = StatsDatabase.csvDir.listFiles();
        assertEquals(2, exported.length);
        // the statistics screen charts the live's rows
        result.findViewById(R.id.iView_statistics).performClick();
        ListViewMultiChartActivity chart = Robolectric.buildActivity(ListViewMultiChartActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        ListView charts = (ListView) chart.findViewById(R.id.listView1);
        LineChart views = (LineChart) charts.getAdapter().getView(0, null, charts);
        float most = 0;
        for (Entry viewers : views.getData().getDataSets().get(0).getValues()) {
            most = Math.max(most, viewers.c());
        }
        assertEquals(12f, most, 0f);

        // a second live on the page: its first comment shows in the chat too
        result.dismiss();
        camera.findViewById(R.id.imageViewShot).performClick();
        create = LiveCalls.awaitDialog(BroadcastCreateDialog.class);
        ((EditText) create.findViewById(R.id.create_dialog_title)).setText("Cooking again");
        create.findViewById(R.id.youtubeCreateBtn).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return Flags.streaming;
            }
        });
        for (GraphServer.Node video : graph.liveVideos()) {
            if ("LIVE".equals(video.get("status"))) {
                graph.addComment(video.id, "502", "Cid", "Is it ready?");
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                for (int i = 0; i < chat.getAdapter().getCount(); i++) {
                    if ("Cid".equals(((GroupInfo) chat.getAdapter().getItem(i)).getMessage())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void onFacebookThePhoneCameraAloneIsRefusedAndTheShotButtonOpensTheCreateDialog() throws Exception {
        camera = LiveCalls.openCamera(logInAndPickThePage());
        // the drawing canvas is the bottom layer
        assertEquals(0, LiveNodeManager.nodeGraph.indexOf(MainActivity.drawingSource));
        camera.findViewById(R.id.imageViewShot).performClick();
        LiveCalls.awaitDialog(BroadcastCreateDialog.class).dismiss();

        // the phone camera's item of the sources drawer, then the switch of its panel
        ListView sources = (ListView) camera.findViewById(R.id.drawerLeftListview);
        for (int i = 0; i < sources.getAdapter().getCount(); i++) {
            if (AudioLabels.CAMERA1.equals(((DrawerLeftItem) sources.getAdapter().getItem(i)).nameKey)) {
                sources.performItemClick(null, i, i);
            }
        }
        SwitchButton video1 = (SwitchButton) camera.findViewById(R.id.Video1Layout).findViewById(R.id.videoSwitch);
        video1.setChecked(true);
        AlertDialog notice = LiveCalls.awaitDialog(AlertDialog.class);
        assertTrue(notice.findViewById(R.id.more_information) != null);
        assertFalse(video1.isChecked());
        assertEquals(-1, LiveNodeManager.nodeGraph.indexOf(LiveNodeManager.cameraSource));
    }

    @Test
    public void liveOnAnotherServerTheUserButtonLogsInToFacebookAndKeepsTheAccountPicked() throws Exception {
        Activity launcher = LiveCalls.openLauncher(R.id.imageViewServerRtmp);
        ((EditText) launcher.findViewById(R.id.editTextServerUrl)).setText("rtmp://ingest.rtmp.example:1935/live/");
        ((EditText) launcher.findViewById(R.id.editTextStreamKey)).setText("other");
        camera = LiveCalls.openCamera(launcher);
        camera.findViewById(R.id.imageViewShot).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return Flags.streaming;
            }
        });
        assertEquals(null, AccessToken.getCurrentAccessToken());

        camera.findViewById(R.id.imageVieUserPhoto).performClick();
        AccountSelectDialog dialog = LiveCalls.awaitDialog(AccountSelectDialog.class);
        ListView list = (ListView) dialog.findViewById(com.dradalia.camerafi.live.youtube_lib.R.id.account_list);
        list.getAdapter().getView(2, null, list).performClick();
        dialog.findViewById(com.dradalia.camerafi.live.youtube_lib.R.id.account_list_dialog_ok_btn).performClick();
        assertEquals(user.id, AccessToken.getCurrentAccessToken().getUserId());
        assertEquals(group.id, camera.accountHelper.getFacebookId());
        assertEquals(2, camera.accountHelper.getRequesterType());
        // the user, the page and the group are kept for the stored-accounts dialog
        assertEquals(3, new FbAccountDatabase(app, null).getAccounts().size());
    }
}
