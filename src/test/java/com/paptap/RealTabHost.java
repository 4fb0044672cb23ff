package com.paptap;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost keeps its tabs in a list of its own and looks its tab widget up in the
 * activity's window, so a TabHost built in a fragment's onCreateView, not yet attached, finds no
 * widget, gets no indicator views and has no current tab view. These shadows replace it and its
 * TabSpec with nothing, so Android's own TabHost runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
