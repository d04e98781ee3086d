/*
 * Intercepts Parse push broadcasts before a notification is built. In the foreground, the raw push
 * JSON goes straight to native code and no notification is made. In the background, alert and
 * title entries given as resource keys are resolved into localized strings and written back into
 * the intent. Parse's default notification is then built and given sound, vibration and light
 * settings.
 */
package wge.parse;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

import wge.common.WGEActivity;
import wge.localnotif.NotificationUtil;

public class ParsePushReceiver extends ParsePushBroadcastReceiver
{
    private static final String TAG = "ParsePushReceiver";

    public ParsePushReceiver()
    {
        super();
    }
    
    /**
     * Returns null in the foreground, when the data extra is missing or empty, when
     * transformPushData fails, or on any exception.
     */
    @Override
    protected
    Notification
    getNotification(Context context, Intent intent)
    {
        Notification notification = null;
        try
        {
            // An intent without extras makes getString throw, and the catch below turns that into
            // a null result.
            Bundle bundle = intent.getExtras();
            String strData = bundle.getString("com.parse.Data");
            if (strData != null && strData.length() > 0)
            {
                boolean isInBackground = WGEActivity.isInBackground();
                if (!isInBackground)
                {
                    receivePushNotify(strData);
                }
                else
                {
                    JSONObject jsonPushData = new JSONObject(strData);
                    // transformPushData rewrites the intent's data extra, so super.getNotification
                    // has to come after it to see the localized text.
                    if (transformPushData(context, intent, jsonPushData))
                    {
                        notification = super.getNotification(context, intent);
                        if (notification != null)
                        {
                            // optString yields an empty string when no sound is given.
                            String sound = jsonPushData.optString("sound");
                            NotificationUtil.setSoundVibrateAndLight(context, notification, sound);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "ParsePushReceiver.getNotification" + e.getMessage());
            notification = null;
        }
        
        return notification;
    }
    
    /**
     * Finds locKey by reflection as a field of the app's generated R$string class, so a key that
     * is not a string resource name throws. The arguments fill the format in order; for example,
     * "%1$s team won %2$d" with args ["red", 5] gives "red team won 5".
     */
    private String getLocalizedContent(Context context, String locKey, JSONArray locArgs)
    throws Exception
    {
        // Get the string by the key
        String strClass = context.getPackageName() + ".R$string";
        Class<?> classRString = Class.forName(strClass);
        int locKeyResId = classRString.getField(locKey).getInt(null);
        String locKeyStr = context.getString(locKeyResId);
        
        // Set the arguments
        if (locArgs != null && locArgs.length() > 0)
        {
            int argNum = locArgs.length();
            Object[] argsArray = new Object[argNum];
            for (int i = 0; i < argNum; ++i) {
                argsArray[i] = locArgs.get(i);
            }
                
            locKeyStr = String.format(locKeyStr, argsArray);
        }
        
        return locKeyStr;
    }
    
    // Prepare the push data dictionary for localization
    private
    boolean
    transformPushData(Context context, Intent intent, JSONObject jsonPushData)
    {
        try
        {
            // alert
            JSONObject jsonAlert = jsonPushData.optJSONObject("alert");
            if (jsonAlert != null)
            {
                boolean bModify = false;
                
                // localized content
                String alertLocKey = jsonAlert.optString("loc-key");
                // loc-key takes precedence over body; the body is used only when no key is given.
                if (alertLocKey != null && alertLocKey.length() > 0)
                {
                    JSONArray alertLocArgs = jsonAlert.optJSONArray("loc-args");
                    String alert = getLocalizedContent(context, alertLocKey, alertLocArgs);
                    jsonPushData.put("alert", alert);
                    bModify = true;
                }
                else
                {
                    String alertBody = jsonAlert.optString("body");
                    if (alertBody != null && alertBody.length() > 0)
                    {
                        jsonPushData.put("alert", alertBody);
                        bModify = true;
                    }
                }
                
                // localized title
                String titleLocKey = jsonAlert.optString("title-loc-key");
                if (titleLocKey != null && titleLocKey.length() > 0)
                {
                    JSONArray titleLocArgs = jsonAlert.optJSONArray("title-loc-args");
                    String title = getLocalizedContent(context, titleLocKey, titleLocArgs);
                    jsonPushData.put("title", title);
                    bModify = true;
                }
                
                // Modify the data
                if (bModify)
                {
                    // Only the intent changes; super.getNotification reads the new JSON from it.
                    intent.putExtra("com.parse.Data", jsonPushData.toString());
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "ParsePushReceiver.getLocalizedContent(), " + e.getMessage());
            return false;
        }
        
        return true;
    }
    
    /**
     * Forwards the push JSON exactly as received, without localization, to native code on a new
     * thread.
     */
    public void receivePushNotify(final String pushData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onReceivedPush(pushData);
            }}).start();
    }
    
    private native void onReceivedPush(String pushData);
}
