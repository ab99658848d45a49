package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SerialKeyPrefsTest {
    /** What the key dialogs send: the nine characters typed, between the product's prefix and suffix. */
    private static String fullKey(String typed, String suffix) {
        return SerialKeyPrefs.normalizeSerialKey(SerialKeyPrefs.joinKeyParts("004", suffix, typed));
    }

    @Test
    public void typedKeysBecomeNineteenCharacterKeysOrNothing() {
        assertEquals("004-ABC-DEF-GHI-008", fullKey("abcdefghi", "008"));
        assertEquals("004-ABC-DEF-GHI-007", fullKey("abc-def-ghi", "007"));
        // anything but nine characters gives no key, which the dialogs do not send
        assertEquals("", fullKey("abcdefgh", "008"));
        assertEquals("", fullKey("abcdefghij", "008"));
    }
}
