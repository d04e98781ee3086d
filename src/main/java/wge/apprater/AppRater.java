/*
 * Decides when to show a rate-this-app dialog from use counts, significant-event counts and days
 * elapsed. These are tracked per app version code and saved in SharedPreferences. On its first
 * call, init loads the saved state, registers a resume listener and counts a launch; later resumes
 * and logEvent calls each raise a counter, save it and may call checkPrompt. checkPrompt tests the
 * conditions, probes the network off the UI thread, then shows the dialog on the UI thread. Button
 * clicks update and save the state, and each outcome goes to native code on a new thread; init
 * must run first because every path uses the activity it stores.
 */
package wge.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;

import wge.common.WGEActivity;

/**
 * 应用评分
 */
public class AppRater {

    private static final String PREF_NAME = "AppRater";
    private static final long   MILLIS_PER_DAY = 86400000L;
    /**
     * Preference keys under PREF_NAME; loadSettings and saveSettings must use the same names, or
     * saved state is lost.
     */
    private static final String APPIRATER_FIRST_USE_DATE = "aaa";
    private static final String APPIRATER_REMINDER_REQUEST_DATE = "bbb";
    private static final String APPIRATER_USE_COUNT = "ccc";
    private static final String APPIRATER_SIG_EVENT_COUNT = "ddd";
    private static final String APPIRATER_CURRENT_VERSION = "eee";
    private static final String APPIRATER_RATED_CURRENT_VERSION = "fff";
    private static final String APPIRATER_DECLINED_TO_RATE = "ggg";


    /**
     * Guards the one-time part of init, so the listener is registered once and the launch is
     * counted once.
     */
    private static boolean inited = false;
    private static float daysUntilPrompt   = 1.0f;
    private static int usesUntilPrompt = 3;
    /**
     * The default of -1 is below any event count, so with it the use-and-event check in
     * ratingConditionsHaveBeenMet never blocks the prompt.
     */
    private static int eventsUntilPrompt = -1;
    private static float daysUntilRemind     = 1.0f;
    /**
     * When false, uses are still counted, but only logEvent(false) or preview mode leads to
     * checkPrompt.
     */
    private static boolean promptAtLaunch = true;

    /**
     * Preview mode makes every counting call check the prompt, makes the conditions always pass,
     * and prints the tracked counts.
     */
    private static boolean previewMode = false;

    private static Activity    mActivity;

    /**
     * Per-version state mirrored in SharedPreferences; null dates are stored as -1.
     */
    private static Date    mFirstUseDate;
    private static Date    mReminderRequestDate;
    private static int    mUseCount;
    private static int    mSignificantEventCount;
    private static int    mCurrentVersion;
    private static boolean mRatedCurrentVersion;
    private static boolean mDeclinedToRate;

    private static String rateTitle;
    private static String rateMsg;
    private static String rateButtonLabel;
    private static String remindButtonLabel;
    private static String refuseButtonLabel;
    private static String rateUrl;
    /**
     * Empty by default, which makes connectedToNetwork skip the request and report true.
     */
    private static String testNetworkUrl = "";

    /**
     * Each resume of the activity counts one more use.
     */
    private static WGEActivity.ActivityLifeCycleListener listener = new WGEActivity.ActivityLifeCycleListener()
    {
        @Override
        public void onResume(Activity activity){
            appEnteredForeground();
        }
    };

    /**
     * The thresholds and rateUrl are overwritten on every call, so setRateUrl only takes effect if
     * it is called after init.
     */
    public static void init(int usesUntilPrompt_, int eventsUntilPrompt_, float daysUntilPrompt_, float daysUntilRemind_, boolean promptAtLaunch_) {
        usesUntilPrompt = usesUntilPrompt_;
        eventsUntilPrompt = eventsUntilPrompt_;
        daysUntilPrompt = daysUntilPrompt_;
        daysUntilRemind = daysUntilRemind_;
        promptAtLaunch = promptAtLaunch_;

        // The activity comes from the Cocos2d-x context and is kept for preferences, the dialog
        // and the store intent.
        mActivity = (Activity)Cocos2dxActivity.getContext();
        rateUrl = String.format("market://details?id=%s", mActivity.getPackageName());

        if (!inited) {
            inited = true;
            WGEActivity.addActivityLifeCycleListener(listener);
            // Settings load before appLaunched, so the launch is added to the saved counts rather
            // than to zeros.
            loadSettings();
            appLaunched();
        }
    }

    public static void enablePreviewMode() {
        previewMode = true;
    }

    public static void setRateTitle(String rateTitle_) {
        rateTitle = rateTitle_;
    }

    public static void setRateMsg(String rateMsg_) {
        rateMsg = rateMsg_;
    }

    public static void setButtonLabel(String rateLabel, String remindLabel, String refuseLabel) {
        rateButtonLabel = rateLabel;
        remindButtonLabel = remindLabel;
        refuseButtonLabel = refuseLabel;
    }

    public static void setRateUrl(String rateUrl_) {
        rateUrl = rateUrl_;
    }

    public static void setTestNetworkUrl(String testNetworkUrl_) {
        testNetworkUrl = testNetworkUrl_;
    }

    public static void appLaunched() {
        incrementUseAndRate(promptAtLaunch);
    }

    public static void appEnteredForeground()
    {
        incrementUseAndRate(promptAtLaunch);
    }

    public static void logEvent(boolean deferPrompt)
    {
        // The flag is inverted: logEvent(true) counts the event but skips the prompt check unless
        // preview mode is on.
        incrementEventAndRate(!deferPrompt);
    }

    /**
     * The conditions are read on the caller's thread. The network probe runs on a worker thread
     * because it makes a blocking HTTP call, and the dialog is posted back to the UI thread.
     */
    public static void checkPrompt() {
        if (ratingConditionsHaveBeenMet()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (connectedToNetwork()) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRatingAlert();
                            }
                        });
                    } else {
                        connectNetworkFailed();
                    }
                }
            }).start();
        }
    }

    /**
     * Like the three helpers below it, this runs its native callback on a new thread, away from
     * the thread that triggered it.
     */
    private static void connectNetworkFailed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onConnectNetworkFailed();
            }
        }).start();
    }
    private static void attemptToRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onAttemptToRate();
            }
        }).start();
    }
    private static void remindToRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onRemindToRate();
            }
        }).start();
    }
    private static void declineToRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onDeclineToRate();
            }
        }).start();
    }

    /**
     *  增加使用次数，允许时调用 checkPrompt，满足条件则显示评分对话框
     */
    private static void incrementUseAndRate(boolean canPromptForRating) {
        // The count is saved before the check, so it persists even when no dialog appears.
        incrementUseCount();
        if (previewMode || canPromptForRating)
            checkPrompt();
    }

    private static void incrementEventAndRate(boolean canPromptForRating) {
        incrementEventCount();
        if (previewMode || canPromptForRating)
            checkPrompt();
    }

    private static boolean connectedToNetwork() {
        boolean result = true;
        if (!testNetworkUrl.isEmpty()){
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(testNetworkUrl);
                HttpResponse response = httpclient.execute(request);
                // A status of 400 or above, such as 404 or 503, counts as offline, and so does any
                // exception from the request.
                if (response.getStatusLine().getStatusCode() >= 400) {
                    result = false;
                }
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e){
                result = false;
            }
        }
        return result;
    }

    private static void rateButtonClick(DialogInterface rateDialog){
        // Rated is saved before the store opens, so a device with no app for the market URI still
        // counts as rated and is not asked again for this version code.
        mRatedCurrentVersion = true;
        saveSettings();
        rateDialog.dismiss();
        attemptToRate();
        Uri marketUri = Uri.parse(rateUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // An ActivityNotFoundException, thrown when nothing handles the URI, is ignored.
        try {
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException eNotFound) {}
    }

    private static void remindButtonClick(DialogInterface rateDialog){
        // Setting the date to now restarts the daysUntilRemind wait in
        // ratingConditionsHaveBeenMet.
        mReminderRequestDate = new Date();
        saveSettings();
        rateDialog.dismiss();
        remindToRate();
    }

    private static void refuseButtonClick(DialogInterface rateDialog){
        // Declining blocks the prompt until the version code changes; incrementUseCount or
        // incrementEventCount then clears the flag.
        mDeclinedToRate = true;
        saveSettings();
        rateDialog.dismiss();
        declineToRate();
    }

    /**
     * 显示评分对话框
     */
    private static void showRatingAlert() {
        AlertDialog.Builder rateDialog = new AlertDialog.Builder(mActivity);

        rateDialog.setTitle(rateTitle);
        rateDialog.setMessage(rateMsg);

        rateDialog.setNeutralButton(remindButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                remindButtonClick(dialog);
            }
        });
        //按 SDK 版本交换评分与拒绝按钮的位置
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rateDialog.setPositiveButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateButtonClick(dialog);
                }
            });

            rateDialog.setNegativeButton(refuseButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refuseButtonClick(dialog);
                }
            });
        } else {
            rateDialog.setPositiveButton(refuseButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refuseButtonClick(dialog);
                }
            });

            rateDialog.setNegativeButton(rateButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateButtonClick(dialog);
                }
            });
        }

        rateDialog.show();
    }

    private static boolean ratingConditionsHaveBeenMet(){
        // The checks run in order, and the first one that fails returns false; preview mode skips
        // all of them.
        if (previewMode)
            return true;
        if (mDeclinedToRate)//用户拒绝
            return false;
        if (mRatedCurrentVersion)//当前版本已评分
            return false;
        // Either threshold alone is enough. With usesUntilPrompt 3 and eventsUntilPrompt 5, 2 uses
        // and 4 events return false here, but 3 uses pass.
        if (mUseCount < usesUntilPrompt && mSignificantEventCount < eventsUntilPrompt)//使用次数与事件数都未达到阈值
            return false;
        Date now = new Date();
        long timeSinceFirstLaunch = now.getTime() - mFirstUseDate.getTime();
        // With daysUntilPrompt 1.0 this is 86,400,000 ms; a value of 0.5 gives 43,200,000 ms.
        long timeUntilRate = (long)(MILLIS_PER_DAY * daysUntilPrompt);
        if (timeSinceFirstLaunch < timeUntilRate)//距首次使用未超过 daysUntilPrompt 天
            return false;

        // A null reminder date means remind was never pressed for this version, so no wait
        // applies.
        if (mReminderRequestDate != null)
        {
            long timeSinceReminderRequest = now.getTime() - mReminderRequestDate.getTime();
            long timeUntilReminder = (long)(MILLIS_PER_DAY * daysUntilRemind);
            if (timeSinceReminderRequest < timeUntilReminder)
                return false;
        }

        return true;
    }

    /**
     * 增加使用次数
     */
    private static void incrementUseCount(){
        // Stays -1 if the package lookup fails.
        int version = -1;
        try {
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException eNameNotFound) {}

        if (mCurrentVersion == -1)
            mCurrentVersion = version;
        if (previewMode)
            System.out.println(String.format("APPIRATER Tracking version: %d", mCurrentVersion));
        if (mCurrentVersion == version){
            if (mFirstUseDate == null)
                mFirstUseDate = new Date();
            mUseCount++;

            if (previewMode)
                System.out.println(String.format("APPIRATER Use count: %d", mUseCount));
        }else{
            // A new version code restarts tracking. This use counts as 1, the event count and the
            // rated, declined and reminder state are cleared, and the first-use date becomes now.
            mCurrentVersion = version;
            mFirstUseDate = new Date();
            mUseCount = 1;
            mSignificantEventCount = 0;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
            mReminderRequestDate = null;
        }
        // Saved on every call, so each launch, resume or event costs a synchronous preference
        // write.
        saveSettings();
    }

    private static void incrementEventCount(){
        int version = -1;
        try {
            version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException eNameNotFound) {}

        if (mCurrentVersion == -1)
            mCurrentVersion = version;
        if (previewMode)
            System.out.println(String.format("APPIRATER Tracking version: %d", mCurrentVersion));
        if (mCurrentVersion == version){
            if (mFirstUseDate == null)
                mFirstUseDate = new Date();
            mSignificantEventCount++;

            if(previewMode)
                System.out.println(String.format("APPIRATER Significant event count: %d", mSignificantEventCount));
        }else{
            // Here the event counts as 1 and uses go to 0. The first-use date stays null until the
            // next counted use or event sets it.
            mCurrentVersion = version;
            mFirstUseDate = null;
            mUseCount = 0;
            mSignificantEventCount = 1;
            mRatedCurrentVersion = false;
            mDeclinedToRate = false;
            mReminderRequestDate = null;
        }
        saveSettings();
    }

    private static void loadSettings(){
        SharedPreferences settings = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Nothing is read on first run, so the fields keep their defaults: zero counts, null dates
        // and false flags.
        if (settings.contains(APPIRATER_FIRST_USE_DATE))
        {
            long firstUseDate = settings.getLong(APPIRATER_FIRST_USE_DATE, -1);
            // -1 is the marker that saveSettings writes for a null date.
            if (-1 != firstUseDate)
                mFirstUseDate = new Date(firstUseDate);
            long reminderRequestDate = settings.getLong(APPIRATER_REMINDER_REQUEST_DATE, -1);
            if (-1 != reminderRequestDate)
                mReminderRequestDate = new Date(reminderRequestDate);

            mUseCount = settings.getInt(APPIRATER_USE_COUNT, 0);
            mSignificantEventCount = settings.getInt(APPIRATER_SIG_EVENT_COUNT, 0);
            mCurrentVersion = settings.getInt(APPIRATER_CURRENT_VERSION, 0);
            mRatedCurrentVersion = settings.getBoolean(APPIRATER_RATED_CURRENT_VERSION, false);
            mDeclinedToRate = settings.getBoolean(APPIRATER_DECLINED_TO_RATE, false);
        }
    }

    private static void saveSettings() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long firstUseDate = -1;
        if (mFirstUseDate != null)
            firstUseDate = mFirstUseDate.getTime();
        editor.putLong(APPIRATER_FIRST_USE_DATE, firstUseDate);
        long reminderRequestDate = -1;
        if (mReminderRequestDate != null)
            reminderRequestDate = mReminderRequestDate.getTime();
        editor.putLong(APPIRATER_REMINDER_REQUEST_DATE, reminderRequestDate);
        editor.putInt(APPIRATER_USE_COUNT, mUseCount);
        editor.putInt(APPIRATER_SIG_EVENT_COUNT, mSignificantEventCount);
        editor.putInt(APPIRATER_CURRENT_VERSION, mCurrentVersion);
        editor.putBoolean(APPIRATER_RATED_CURRENT_VERSION, mRatedCurrentVersion);
        editor.putBoolean(APPIRATER_DECLINED_TO_RATE, mDeclinedToRate);
        // commit writes synchronously and returns only after the write finishes.
        editor.commit();
    }

    /**
     * Implemented in native code; each is called on its own new thread.
     */
    private static native void onConnectNetworkFailed();
    private static native void onAttemptToRate();
    private static native void onRemindToRate();
    private static native void onDeclineToRate();
}
