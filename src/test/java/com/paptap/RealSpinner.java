package com.paptap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls the selection listener at once with no selected view; Android calls
 * it after layout with the view. This keeps Android's own setSelection.
 */
@Implements(AbsSpinner.class)
public class RealSpinner extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner real;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, real).setSelection(position);
    }

    @Implementation
    @Override
    protected void setSelection(int position, boolean animate) {
        reflector(AbsSpinnerReflector.class, real).setSelection(position, animate);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);

        @Direct
        void setSelection(int position, boolean animate);
    }
}
