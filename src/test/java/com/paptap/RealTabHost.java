package com.paptap;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's TabHost and TabSpec keep their own list of tabs: no indicators in the tab widget,
 * no tab content shown, no current tab view, and the tab widget is looked up in the activity's
 * window (none for a TabHost built in a fragment's onCreateView). These keep Android's own.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
