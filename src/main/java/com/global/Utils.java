package com.global;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.reflect.Method;

/**
 * Runs a menu action given by name (the "fuselector" of a tab-bar entry): the method of that
 * name, without arguments, of the fragment the menu belongs to, or else of its activity.
 */
public class Utils {

    private final Activity activity;
    private final Fragment fragment;

    public Utils(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Throws NoSuchMethodException when neither has such a method, or what the method threw.
     */
    public void callByName(String funcName) throws Exception {
        Object target = fragment;
        Method m = fragment == null ? null : find(fragment.getClass(), funcName);
        if (m == null) {
            target = activity;
            m = find(activity.getClass(), funcName);
        }
        if (m == null)
            throw new NoSuchMethodException(funcName);
        m.setAccessible(true);
        m.invoke(target);
    }

    // The class's own or inherited method, whatever its visibility.
    private static Method find(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
