package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import com.dradalia.camerafi2.R;

import youtubeapi.YouTubeApiServer;

/**
 * The create dialog on YouTube: what the user types and picks becomes a broadcast bound to a stream on the API
 * stand-in, and its stream key and ids are stored; an empty title is refused before anything is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeCreateDialogTest {
    private static final String ACCOUNT = "ann@gmail.com";
    private YouTubeApiServer youtube;
    private LiveHostActivity host;
    private AppConfig settings;
    private BroadcastCreateDialog dialog;

    @Before
    public void setUp() throws Exception {
        youtube = YouTubeApiServer.start();
        YouTubeClient.rootUrl = youtube.rootUrl();
        registerPhoneEncoder();
        host = Robolectric.buildActivity(LiveHostActivity.class).setup().get();
        shadowOf(AccountManager.get(host)).addAccount(new Account(ACCOUNT, "com.google"));
        settings = host.accountHelper;
        settings.setSelectedServer(AppConfig.SERVER_GOOGLE);
        settings.saveAccount(ACCOUNT, "Ann", "");
        // the camera screen's video encoder, which the dialog checks first
        LiveNodeManager.videoCodec = new AvcEncoderSource(new CameraSdk(host), "video_encoder");

        dialog = new BroadcastCreateDialog(host, R.style.CreateDialogTheme, settings);
        dialog.setCallbacks(host, host);
        dialog.show();
    }

    /** The phone's H.264 encoder as its codec list describes it: up to 1080p (High profile, level 4.1). */
    private static void registerPhoneEncoder() {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("video.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1920 * 1080 * 3 / 2, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }
                }));
    }

    @After
    public void tearDown() {
        LiveNodeManager.videoCodec = null;
        youtube.stop();
    }

    @Test
    public void createsABroadcastBoundToAStreamAndStoresIt() throws Exception {
        ((EditText) dialog.findViewById(R.id.create_dialog_title)).setText("Morning show");
        ((Spinner) dialog.findViewById(R.id.spinnerPrivacy)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinnerResolution)).setSelection(1);
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return "unlisted".equals(settings.getPrivacyStatus()) && "720p".equals(settings.getResolution());
            }
        });
        dialog.findViewById(R.id.youtubeCreateBtn).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return host.events.contains("created");
            }
        });

        LiveBroadcast broadcast = youtube.broadcasts().get(0);
        assertEquals("Morning show", broadcast.getSnippet().getTitle());
        assertEquals("unlisted", broadcast.getStatus().getPrivacyStatus());
        assertEquals("ready", broadcast.getStatus().getLifeCycleStatus());
        LiveStream stream = youtube.stream(broadcast.getContentDetails().getBoundStreamId());
        assertEquals("720p", stream.getCdn().getResolution());
        // what the RTMP output and the side panel go on with
        assertEquals(stream.getCdn().getIngestionInfo().getStreamName(), settings.getStreamKey());
        assertEquals(broadcast.getId(), settings.getBroadcastId());
        assertEquals(broadcast.getSnippet().getLiveChatId(), settings.getChatId());
        assertEquals("Morning show", settings.getTitle());
    }

    @Test
    public void emptyTitleIsRefused() throws Exception {
        ((EditText) dialog.findViewById(R.id.create_dialog_title)).setText("");
        dialog.findViewById(R.id.youtubeCreateBtn).performClick();
        LiveCalls.await(new LiveCalls.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        });

        assertEquals("Input your broadcast title", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(youtube.broadcasts().isEmpty());
    }
}
