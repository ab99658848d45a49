package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseKeyTest {
    @Test
    public void theLicenceLibraryRefusesEveryKeySoNoneIsParsed() {
        String[] keys = {"", "00010201\nonline=false/watermark=false", "AAAA-BBBB-CCCC-DDDD"};
        for (String key : keys) {
            try {
                new LicenseKey(RuntimeEnvironment.getApplication(), key);
                fail("licensed: " + key);
            } catch (Exception e) {
                assertEquals("error - invalid license key: decrypt", e.getMessage());
            }
        }
    }
}
