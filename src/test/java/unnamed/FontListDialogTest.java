/*
 * Serves one font file from a temporary folder through a local font server, then opens the font
 * dialog on a camera screen. Checks that the list has three entries with the served font second,
 * that downloading entry 1 writes the served bytes into the app's font folder, and that the font
 * then counts as available.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradalia.camerafi2.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import productsite.FontFileServer;

@RunWith(RobolectricTestRunner.class)
public class FontListDialogTest {
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    @Test
    public void listsTheFontsAndDownloadsOneIntoTheFontFolder() throws Exception {
        byte[] font = "font bytes of NanumGothic".getBytes("UTF-8");
        // These bytes are what the download must reproduce exactly.
        Files.write(new File(site.getRoot(), "NanumGothic.ttf").toPath(), font);
        FontFileServer server = FontFileServer.start(site.getRoot());
        try {
            // Built but not set up: the screen only gives the dialog a context.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
            FontListDialog dialog = new FontListDialog(main, null, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.show();
            assertEquals(3, dialog.fontAdapter.getCount());
            assertEquals("NanumGothic", dialog.fontAdapter.getItem(1).getFontName());
            assertFalse(FontListParser.isFontAvailable(main, dialog.fonts, 1));

            dialog.toggleDownload(1);
            File downloaded = new File(FontListParser.getFontDirectory(main), "NanumGothic.ttf");
            // The download finishes off the main thread, so the main looper is idled every 50 ms
            // for up to 20 seconds until the file appears; if it never does, reading it below
            // throws.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !downloaded.exists(); Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(font, Files.readAllBytes(downloaded.toPath()));
            assertTrue(FontListParser.isFontAvailable(main, dialog.fonts, 1));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
