package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dradalia.camerafi2.R;

import youtubeapi.YouTubeApiServer;

/**
 * A YouTube live on the camera screen, through the live controller and the chat poller as the screen joins them:
 * a created broadcast goes on air, its chat reaches the side panel's adapter, and ending it completes the broadcast
 * and shows its figures.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeLiveEndTest {
    private static final String ACCOUNT = "ann@gmail.com";
    private YouTubeApiServer youtube;
    private LiveHostActivity host;
    private AppConfig settings;
    private LiveStreamController controller;
    private String broadcastId;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LiveChatPoller.class, "instance", null);
        ReflectionHelpers.setStaticField(LiveChatPoller.class, "running", false);
        youtube = YouTubeApiServer.start();
        YouTubeClient.rootUrl = youtube.rootUrl();
        host = Robolectric.buildActivity(LiveHostActivity.class).setup().get();
        shadowOf(AccountManager.get(host)).addAccount(new Account(ACCOUNT, "com.google"));
        settings = host.accountHelper;
        settings.setSelectedServer(AppConfig.SERVER_GOOGLE);
        settings.saveAccount(ACCOUNT, "Ann", "");

        // the broadcast that the create dialog made, stored as it stores it
        LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startLiveStream(host, ACCOUNT, "Morning show", "", "720p", "public", false, calls);
        calls.await("onSuccess InsertBroadcast");
        BroadcastInfo info = (BroadcastInfo) calls.data;
        settings.setTitle(info.getChannelId());
        settings.setStreamKey(info.getStreamName());
        settings.setBroadcastId(info.getBroadcastId());
        settings.setChatId(info.getStreamUrl());
        broadcastId = info.getBroadcastId();

        // the RTMP output is running: the controller takes the broadcast on air (liveStarting, then live)
        controller = new LiveStreamController(host, settings);
        controller.startWithCallback(host, host, host);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return host.events.lastIndexOf("onAir") > host.events.indexOf("onAir");
            }
        });
    }

    @After
    public void tearDown() {
        YouTubeTaskManager.getInstance().setTransitionRunning(false);
        LiveChatPoller.getInstance(host).stopPolling();
        youtube.stop();
    }

    @Test
    public void chatMessagesReachTheSidePanel() throws Exception {
        assertTrue(youtube.addChatMessage(settings.getChatId(), "UCfan", "Fan", "hello"));
        assertTrue(youtube.addChatMessage(settings.getChatId(), "UCbob", "Bob", "nice show"));
        final ChatListAdapter adapter = new ChatListAdapter(host, false, false, 0);
        final boolean[] downloaded = new boolean[1];
        LiveChatPoller.getInstance(host).startChatSync(new ChatLayoutCallback() {
            @Override
            public void onDownloadCompleted(boolean superChats) {
                downloaded[0] = true;
            }
        }, null, adapter, null, new SuperChatAdapter(host));

        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return adapter.getCount() == 2;
            }
        });
        LiveChatMessage second = (LiveChatMessage) adapter.getItem(1);
        assertEquals("Bob", second.getAuthorDetails().getDisplayName());
        assertEquals("nice show", second.getSnippet().getTextMessageDetails().getMessageText());
        assertTrue(downloaded[0]);
    }

    @Test
    public void endingCompletesTheBroadcastAndShowsItsFigures() throws Exception {
        assertEquals("live", youtube.broadcast(broadcastId).getStatus().getLifeCycleStatus());
        youtube.setConcurrentViewers(broadcastId, 42);
        youtube.addLikes(broadcastId, 7, 1);

        controller.startWithManager(host, host, host);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof LiveResultDialog;
            }
        });

        assertEquals("complete", youtube.broadcast(broadcastId).getStatus().getLifeCycleStatus());
        assertTrue(host.events.contains("liveEnded"));
        assertTrue(host.events.contains("reset google"));
        LiveResultDialog result = (LiveResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("7", ((TextView) result.findViewById(R.id.liveResultTextLikes)).getText().toString());
        assertEquals("1", ((TextView) result.findViewById(R.id.liveResultTextDislikes)).getText().toString());
        assertEquals("42", ((TextView) result.findViewById(R.id.liveResultTextViewCount)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.liveResultTextDuration)).getText().toString().startsWith("00:00:0"));
    }
}
