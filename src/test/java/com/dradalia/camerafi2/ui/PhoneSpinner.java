package com.dradalia.camerafi2.ui;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A spinner's selection as a phone makes it: setSelection moves the selection, and the listener hears of a change
 * when the spinner next lays out (Robolectric's own shadow calls the listener at once, even when nothing changed).
 * Set for every test in robolectric.properties, so that all share one sandbox.
 */
@Implements(AbsSpinner.class)
public class PhoneSpinner extends ShadowAbsSpinner {
    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(SpinnerReflector.class, spinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
