/*
 * Plain stand-in for the Cocos2d-x engine's helper: it keeps the activity result listeners that
 * Cocos2dxActivity.onActivityResult calls.
 */
package org.cocos2dx.lib;

import android.preference.PreferenceManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class Cocos2dxHelper
{
    private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();

    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener)
    {
        onActivityResultListeners.add(listener);
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners()
    {
        return onActivityResultListeners;
    }
}
