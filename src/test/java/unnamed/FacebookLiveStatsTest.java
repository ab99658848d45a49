package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import facebookgraph.GraphServer;

/**
 * A Facebook live of a page on the camera screen, through the Facebook helper, the comment poller and the
 * reactions poller as the screen joins them: what the audience does shows and is kept in the live's statistics
 * and chat tables, and ending the live shows its figures and exports the tables to CSV files.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLiveStatsTest {
    private GraphServer graph;
    private GraphServer.Node page;
    private String liveVideoId;
    private LiveHostActivity host;
    private AppConfig settings;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{LiveChatPoller.class, PollingManager.class, StatsDatabase.class, ChatDatabase.class}) {
            ReflectionHelpers.setStaticField(singleton, singleton == LiveChatPoller.class || singleton == PollingManager.class ? "instance" : "mInstance", null);
        }
        ReflectionHelpers.setStaticField(LiveChatPoller.class, "running", false);
        ReflectionHelpers.setStaticField(LiveCommentsLoader.class, "afterCursor", null);
        Robolectric.setupContentProvider(FacebookInitProvider.class, RuntimeEnvironment.getApplication().getPackageName() + ".FacebookInitProvider");
        graph = GraphServer.start();
        GraphServer.Node user = graph.addUser("Ann", "ann@example.com", "EAAann");
        page = graph.addPage(user, "Ann's Kitchen");
        AccessToken.setCurrentAccessToken(new AccessToken("EAAann", FacebookSdk.getApplicationId(), user.id,
                Arrays.asList("manage_pages", "publish_pages", "publish_to_groups"), null, AccessTokenSource.WEB_VIEW, null, null));
        host = Robolectric.buildActivity(LiveHostActivity.class).setup().get();

        // the page chosen in the account dialog, and the live video that the create dialog made on it
        settings = host.accountHelper;
        settings.setSelectedServer(AppConfig.SERVER_FACEBOOK);
        settings.saveAccount("ann@example.com", "Ann's Kitchen", "");
        settings.setFacebookId(page.id);
        settings.setRequesterType(1);
        LiveCalls calls = new LiveCalls();
        FacebookTaskManager.getInstance().publishLiveVideo(host, page.id, "", "Cooking live", "public", 1, calls);
        calls.await("onResult2 1");
        PageInfo created = (PageInfo) calls.data;
        liveVideoId = created.getName();
        settings.setTitle(created.getCategory());
        settings.setStreamKey(created.getPageId());
        settings.setBroadcastId(liveVideoId);

        // the stream has started: a new statistics session, as the camera screen begins it
        LiveSession session = new LiveSession(host, LiveSession.DEFAULT_TYPE);
        session.reset();
        session.loadPrefs(StatsDatabase.TABLE_NAME, ChatDatabase.TABLE_NAME);
    }

    @After
    public void tearDown() {
        LiveChatPoller.getInstance(host).stopPolling();
        PollingManager.getInstance(host).stopPolling();
        graph.stop();
    }

    @Test
    public void commentsShowInTheSidePanelAndAreKept() throws Exception {
        graph.addComment(liveVideoId, "501", "Bob", "Looks tasty");
        graph.addComment(liveVideoId, "502", "Cy", "2");
        final CommentsAdapter adapter = new CommentsAdapter(host, false, false, 0);
        LiveChatPoller.getInstance(host).startReactionSync(new ChatLayoutCallback() {
            @Override
            public void onDownloadCompleted(boolean result) {
            }
        }, adapter, null);

        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return adapter.getCount() == 2;
            }
        });
        assertEquals("Bob", ((GroupInfo) adapter.getItem(0)).getMessage());
        assertEquals("Looks tasty", ((GroupInfo) adapter.getItem(0)).getPicture());
        Cursor rows = ChatDatabase.getInstance(host, 1).queryAll();
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals("Cy", rows.getString(1));
        assertEquals("2", rows.getString(2));
        rows.close();
    }

    @Test
    public void endingShowsTheFiguresAndExportsTheStatistics() throws Exception {
        MainActivity.hasLiveStatistics = true; // the live statistics are bought
        graph.setLiveViews(liveVideoId, 12);
        for (String type : new String[]{"LIKE", "LIKE", "LIKE", "LOVE", "WOW"}) {
            graph.addReaction(liveVideoId, type);
        }
        settings.setStreamingTime(30000L);
        FacebookBroadcaster facebook = new FacebookBroadcaster(host, settings);

        // the screen's timer asks for the viewers, the reactions poller for the reactions
        facebook.fetchLiveStatus(host, host);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return host.events.contains("viewers 12");
            }
        });
        PollingManager.getInstance(host).fetchData();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                Cursor row = StatsDatabase.getInstance(host, 1).getLatestRow();
                boolean filled = row.moveToFirst() && row.getInt(3) == 3;
                row.close();
                return filled;
            }
        });
        Cursor row = StatsDatabase.getInstance(host, 1).getLatestRow();
        row.moveToFirst();
        assertEquals(30000L, row.getLong(1));
        assertEquals(12, row.getInt(2));
        assertEquals(1, row.getInt(4));
        assertEquals(1, row.getInt(6));
        row.close();

        facebook.connect(host, host, host);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof LiveResultDialog;
            }
        });
        assertEquals("VOD", graph.node(liveVideoId).get("status"));
        assertTrue(host.events.contains("liveEnded"));
        assertTrue(host.events.contains("reset facebook"));
        LiveResultDialog result = (LiveResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) result.findViewById(R.id.liveResultTextLikes)).getText().toString());

        File[] exported = StatsDatabase.csvDir.listFiles();
        assertEquals(2, exported.length);
        File stats = exported[0].getName().startsWith(StatsDatabase.TABLE_NAME) ? exported[0] : exported[1];
        String csv = new String(Files.readAllBytes(stats.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("\"30000\",\"12\",\"3\",\"1\",\"0\",\"1\",\"0\",\"0\""));
    }
}
