package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The broadcast and account settings that the screens share: each screen makes its own settings
 * object, so what one stores another reads back from the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aCreatedBroadcastGoesLiveEndsAndIsClearedForTheNextOne() {
        // BroadcastCreateDialog stores the broadcast it created
        FacebookSettings dialog = new FacebookSettings(app);
        dialog.setBroadcastId("video-1");
        dialog.setStreamKey("key-1");
        dialog.setChatId("chat-1");
        dialog.setScheduledStartTime(1000L);

        // LiveStreamController reads it and follows the transitions
        FacebookSettings controller = new FacebookSettings(app);
        assertFalse(controller.isStreamInfoEmpty());
        assertEquals("chat-1", controller.getChatId());
        assertFalse(controller.isLiveStartedOrComplete());
        controller.setLiveStatusLive();
        assertTrue(controller.isLiveStartedOrComplete());
        assertFalse(controller.isLiveComplete());
        controller.setLiveStatusComplete();
        assertTrue(new FacebookSettings(app).isLiveComplete());

        controller.resetStreamState();
        FacebookSettings next = new FacebookSettings(app);
        assertTrue(next.isStreamInfoEmpty());
        assertEquals("", next.getChatId());
        assertFalse(next.isLiveStartedOrComplete());
        assertEquals(0L, next.getScheduledStartTime());
    }
}
