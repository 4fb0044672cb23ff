package com.paptap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's TabHost looks its tab widget up in the activity's window, so a TabHost built in a
 * fragment's onCreateView, not yet attached, finds none; Android's own finds its child.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {

    @RealObject
    private TabHost real;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return reflector(TabHostReflector.class, real).getTabWidget();
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        TabWidget getTabWidget();
    }
}
