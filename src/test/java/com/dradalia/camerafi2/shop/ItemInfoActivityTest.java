/*
 * Checks the item-info screen's not-purchased state: with LiveSession.recordingEnabled set and
 * nothing bought, the subscription type is empty, both serial-key lines are gone, and the business
 * input block shows in place of the business info block.
 */
package com.dradalia.camerafi2.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dradalia.camerafi2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LiveSession;

@RunWith(RobolectricTestRunner.class)
public class ItemInfoActivityTest {
    /**
     * Read when JUnit builds the instance for each test, so it holds the flag as it was before the
     * test changed it; the flag is static and would otherwise carry into later tests in the same
     * sandbox.
     */
    private boolean recording = LiveSession.recordingEnabled;

    @After
    public void restore() {
        LiveSession.recordingEnabled = recording;
    }

    @Test
    public void showsTheNotPurchasedState() {
        LiveSession.recordingEnabled = true;
        ItemInfoActivity info = Robolectric.buildActivity(ItemInfoActivity.class).setup().get();

        assertEquals("", ((TextView) info.findViewById(R.id.tView_subs_type)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.tView_serialkey_email).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tView_serialkey_expirydate).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.lLayout_package_business_input).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.lLayout_package_business_info).getVisibility());
    }
}
