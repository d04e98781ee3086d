/*
 * Plain stand-in for the Flurry analytics service: it keeps the key and the open session and logs
 * each session and event it records.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static boolean inSession = false;

    public static void init(Context context, String key)
    {
        apiKey = key;
        Log.d(TAG, "init " + key);
    }

    public static void onStartSession(Context context, String key)
    {
        inSession = key != null && key.equals(apiKey);
        Log.d(TAG, "onStartSession " + key + " " + inSession);
    }

    public static void onEndSession(Context context)
    {
        inSession = false;
        Log.d(TAG, "onEndSession");
    }

    /**
     * Only writes to the log, unlike Flurry, which records the event for upload.
     */
    public static void logEvent(String eventId)
    {
        Log.d(TAG, "logEvent " + eventId + " " + inSession);
    }

    public static void logEvent(String eventId, Map<String, String> params)
    {
        Log.d(TAG, "logEvent " + eventId + " " + params + " " + inSession);
    }
}
