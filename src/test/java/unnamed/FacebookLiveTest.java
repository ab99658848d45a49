package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.dradalia.camerafi.live.youtube_lib.R;
import com.dradalia.camerafi2.HostEncoders;
import com.dradalia.camerafi2.MainActivity;
import com.dradalia.camerafi2.ServerSelectActivity;
import com.dradalia.camerafi2.utils.db.FbSQLAccountList;

import java.util.ArrayList;
import java.util.Arrays;

import facebookgraph.GraphServer;

/**
 * The Facebook live jobs against the Graph API stand-in, for a signed-in user who runs a page and belongs to a
 * group: choosing where to go live, and the live video that the create dialog asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLiveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GraphServer graph;
    private GraphServer.Node user;
    private GraphServer.Node page;
    private GraphServer.Node group;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the SDK's provider of the manifest, which the phone creates when the app's process starts
        Robolectric.setupContentProvider(FacebookInitProvider.class, app.getPackageName() + ".FacebookInitProvider");
        graph = GraphServer.start();
        user = graph.addUser("Ann", "ann@example.com", "EAAann");
        page = graph.addPage(user, "Ann's Kitchen");
        group = graph.addGroup(user, "Cooking club");
        // the signed-in user, as Facebook login leaves it
        AccessToken.setCurrentAccessToken(new AccessToken("EAAann", FacebookSdk.getApplicationId(), user.id,
                Arrays.asList("manage_pages", "publish_pages", "publish_to_groups"), null, AccessTokenSource.WEB_VIEW, null, null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    /**
     * From the launcher: Facebook asks the signed-in user where to go live; the page picked is what the camera screen
     * opens with.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = {HostEncoders.class})
    public void theLauncherAsksWhereToGoLiveAndTheCameraScreenKeepsThePage() throws Exception {
        Activity launcher = LiveCalls.openLauncher(com.dradalia.camerafi2.R.id.imageViewServerFacebook);
        AccountSelectDialog accounts = LiveCalls.awaitDialog(AccountSelectDialog.class);
        ListView list = (ListView) accounts.findViewById(R.id.account_list);
        list.getAdapter().getView(1, null, list).performClick();
        accounts.findViewById(R.id.account_list_dialog_ok_btn).performClick();
        AppConfig settings = new AppConfig(app);
        assertEquals(page.id, settings.getFacebookId());
        assertEquals(1, settings.getRequesterType());
        assertEquals("Ann's Kitchen", settings.getName());

        MainActivity camera = LiveCalls.openCamera(launcher);
        assertTrue(camera.accountHelper.isFacebook2());
        assertEquals("Ann's Kitchen", ((TextView) camera.findViewById(com.dradalia.camerafi2.R.id.youtube_title_text)).getText().toString());
        camera.finish();
        LiveNodeManager.releaseNodes();
        ServerSelectActivity.clearInstance();
    }

    @Test
    public void chosenPageIsDeliveredAndEveryAccountIsKept() throws Exception {
        LiveCalls calls = new LiveCalls();
        FacebookTaskManager.getInstance().fetchAccountInfo(activity, calls);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AccountSelectDialog;
            }
        });
        AccountSelectDialog dialog = (AccountSelectDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.account_list);
        assertEquals(3, list.getAdapter().getCount());

        // the second row is the page: pick it and confirm
        list.getAdapter().getView(1, null, list).performClick();
        dialog.findViewById(R.id.account_list_dialog_ok_btn).performClick();
        calls.await("onResult2 0");

        AccountInfo chosen = null;
        for (AccountInfo account : ((AccountList) calls.data).getItems()) {
            if (account.getSelected()) {
                chosen = account;
            }
        }
        assertEquals(page.id, chosen.getTitle());
        assertEquals("Ann's Kitchen", chosen.getLink());
        assertEquals(1, chosen.getCount());

        // the user, the page and the group are kept for the stored-accounts dialog
        ArrayList<FbSQLAccountList> stored = new FbAccountDatabase(app, null).getAccounts();
        assertEquals(3, stored.size());
        assertEquals(user.id, stored.get(0).getAccessToken());
        assertEquals(0, stored.get(0).getType());
        assertEquals(group.id, stored.get(2).getAccessToken());
        assertEquals(2, stored.get(2).getType());
    }

    @Test
    public void liveVideoIsCreatedOnThePageWithItsStreamUrlAndPermalink() throws Exception {
        // as BroadcastCreateDialog.createBroadcast asks for a page (mode 1): the description text, then the title;
        // then its onResult2(1) asks for the permalink
        LiveCalls calls = new LiveCalls();
        FacebookTaskManager.getInstance().publishLiveVideo(activity, page.id, "Cooking live\nwith the app", "Cooking live", "public", 1, calls);
        calls.await("onResult2 1");
        PageInfo created = (PageInfo) calls.data;
        FacebookTaskManager.getInstance().startLive(activity, page.id, created.getName(), 1, calls);
        calls.await("onResult2 4");

        GraphServer.Node live = graph.node(created.getName());
        assertEquals(page.id, live.owner);
        assertEquals("Cooking live\nwith the app", live.get("title"));
        assertEquals("Cooking live", live.get("description"));
        assertEquals("Cooking live", created.getCategory());
        assertEquals("EVERYONE", graph.node(live.get("video")).properties.getJSONObject("privacy").getString("value"));
        assertEquals(live.get("stream_url"), created.getPageId());
        assertTrue(created.getPageId().startsWith("rtmp://"));
        assertEquals("/" + page.id + "/videos/" + live.get("video") + "/", ((PageInfo) calls.data).getPicture());
    }

    @Test
    public void endedLiveVideoCannotBeEndedAgain() throws Exception {
        LiveCalls calls = new LiveCalls();
        FacebookTaskManager.getInstance().publishLiveVideo(activity, group.id, "", "Club live", "myfriends", 2, calls);
        calls.await("onResult2 1");
        String liveVideoId = ((PageInfo) calls.data).getName();

        FacebookTaskManager.getInstance().endLive(activity, group.id, liveVideoId, 2, calls);
        calls.await("onResult2 2");
        assertEquals("VOD", graph.node(liveVideoId).get("status"));

        final LiveCalls again = new LiveCalls();
        FacebookTaskManager.getInstance().endLive(activity, group.id, liveVideoId, 2, again);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return !again.reports.isEmpty();
            }
        });
        // the message that LiveBaseActivity.handleServerError ends the live on
        assertEquals("onError 2", again.reports.get(0));
        assertTrue(again.message.contains("Can only end running live videos"));
    }
}
