package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveChatBan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtubeapi.YouTubeApiServer;

/**
 * YouTube live jobs against the YouTube Data API stand-in, for a Google account of the device: the calls that
 * the live controller makes to the transition and the task manager, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeLiveTest {
    private static final String ACCOUNT = "ann@gmail.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeApiServer youtube;

    @Before
    public void setUp() throws Exception {
        youtube = YouTubeApiServer.start();
        YouTubeClient.rootUrl = youtube.rootUrl();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() {
        youtube.stop();
    }

    /** As BroadcastCreateDialog.createBroadcast asks: title, description, resolution, privacy, 360 flag. */
    private BroadcastInfo createBroadcast(String title) throws Exception {
        LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startLiveStream(app, ACCOUNT, title, title + "\nlive", "720p", "unlisted", false, calls);
        calls.await("onSuccess InsertBroadcast");
        return (BroadcastInfo) calls.data;
    }

    @Test
    public void transitionTakesTheBroadcastLiveThroughLiveStarting() throws Exception {
        BroadcastInfo info = createBroadcast("Evening show");
        final LiveCalls calls = new LiveCalls();
        new LiveStatusChanger(app, ACCOUNT, info.getBroadcastId(), calls).startTransition();

        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return calls.reports.contains("onSuccess EndTransition");
            }
        });
        assertEquals("live", youtube.broadcast(info.getBroadcastId()).getStatus().getLifeCycleStatus());
        assertTrue(calls.reports.indexOf("onSuccess AlmostEndTransition") < calls.reports.indexOf("onSuccess EndTransition"));
    }

    @Test
    public void banKeepsTheUserOutOfTheChat() throws Exception {
        BroadcastInfo info = createBroadcast("Chat show");
        assertTrue(youtube.addChatMessage(info.getStreamUrl(), "UCtroll", "Troll", "spam"));

        // as LiveStreamController.fetchStream passes it: chat id, 1 for a permanent ban, the author's channel
        LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startLiveBroadcast(app, ACCOUNT, info.getStreamUrl(), 1, "UCtroll", calls);
        calls.await("onSuccess InsertChatBans");

        LiveChatBan ban = youtube.bans().get(0);
        assertEquals("permanent", ban.getSnippet().getType());
        assertEquals("UCtroll", ban.getSnippet().getBannedUserDetails().getChannelId());
        assertFalse(youtube.addChatMessage(info.getStreamUrl(), "UCtroll", "Troll", "more spam"));
        assertTrue(youtube.addChatMessage(info.getStreamUrl(), "UCfan", "Fan", "hello"));
    }

    @Test
    public void accountThatIsNotOnTheDeviceFailsAuthorization() throws Exception {
        final LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startLiveStream(app, "bob@gmail.com", "Show", "", "720p", "public", false, calls);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !calls.reports.isEmpty();
            }
        });
        assertEquals("onError InsertBroadcast", calls.reports.get(0));
        assertEquals(ErrorCodes.ERROR_CODE_PRIMARY, calls.code);
        assertTrue(youtube.broadcasts().isEmpty());
    }

    @Test
    public void broadcastThatNeverWentLiveCannotBeCompleted() throws Exception {
        BroadcastInfo info = createBroadcast("Short show");
        assertNull(youtube.broadcast(info.getBroadcastId()).getSnippet().getActualStartTime());

        final LiveCalls calls = new LiveCalls();
        YouTubeTaskManager.getInstance().startCreateLiveEvent(app, ACCOUNT, info.getBroadcastId(), calls);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !calls.reports.isEmpty();
            }
        });
        // the API refuses ("Invalid transition"): the controller gets an error, not the result
        assertEquals("onError CompleteTransition", calls.reports.get(0));
        assertEquals("fail", calls.message);
        assertEquals("ready", youtube.broadcast(info.getBroadcastId()).getStatus().getLifeCycleStatus());
    }
}
