/*
 * Tests the rating prompt bridge. AppRater keeps its counts and dates in static fields and in the
 * "AppRater" shared preferences. On init, on logEvent and on resume it decides whether to show an
 * AlertDialog. It reports the user's choice, or a failed network probe, to native, which is
 * shadowed here to record a word. Because the statics outlive each test, restartApp resets them to
 * mimic a new process that keeps only the prefs, and previewMode is switched off after every test.
 * Tests read the prefs by their stored keys to check what was saved.
 */
package wge.apprater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRaterTest.ShadowAppRater.class)
public class AppRaterTest
{
    /**
     * Each callback records one word, so tests can wait on it by name.
     */
    @Implements(AppRater.class)
    public static class ShadowAppRater
    {
        @Implementation protected static void onConnectNetworkFailed() { Natives.record("failed"); }
        @Implementation protected static void onAttemptToRate() { Natives.record("rate"); }
        @Implementation protected static void onRemindToRate() { Natives.record("remind"); }
        @Implementation protected static void onDeclineToRate() { Natives.record("decline"); }
    }

    private ActivityController<DiceManiaWithFriends> controller;
    private SharedPreferences prefs;

    @Before
    public void launch()
    {
        Natives.reset();
        restartApp();
        controller = Robolectric.buildActivity(DiceManiaWithFriends.class).setup();
        // Mode 0 is MODE_PRIVATE; the keys read below show this is the file AppRater saves to.
        prefs = controller.get().getSharedPreferences("AppRater", 0);
    }

    @After
    public void leavePreviewMode()
    {
        // previewMode is static and forces the prompt; left on, it would show dialogs in later
        // tests.
        ReflectionHelpers.setStaticField(AppRater.class, "previewMode", false);
    }

    /** A new process: AppRater's state is gone, and only its prefs remain. */
    private void restartApp()
    {
        // Clearing the dialog history too keeps a dialog from before the restart from counting as
        // a new one.
        Natives.reset();
        ShadowAlertDialog.reset();
        ReflectionHelpers.setStaticField(AppRater.class, "inited", false);
        ReflectionHelpers.setStaticField(AppRater.class, "testNetworkUrl", "");
        for (String date : new String[] { "mFirstUseDate", "mReminderRequestDate" })
            ReflectionHelpers.setStaticField(AppRater.class, date, null);
        for (String count : new String[] { "mUseCount", "mSignificantEventCount", "mCurrentVersion" })
            ReflectionHelpers.setStaticField(AppRater.class, count, 0);
        for (String flag : new String[] { "mRatedCurrentVersion", "mDeclinedToRate" })
            ReflectionHelpers.setStaticField(AppRater.class, flag, false);
    }

    /**
     * The dialog texts are set before init, since init may show the prompt straight away.
     */
    private void init(int uses, int events, float days, float remindDays, boolean atLaunch)
    {
        AppRater.setRateTitle("Rate us");
        AppRater.setRateMsg("Enjoying it?");
        AppRater.setButtonLabel("Rate", "Later", "No");
        AppRater.init(uses, events, days, remindDays, atLaunch);
    }

    private AlertDialog awaitDialog() throws Exception
    {
        // The dialog may be built from another thread, so the test waits for it; the reset lets
        // the next await see only a newer dialog.
        Natives.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    private void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // The click's effects are posted to the main looper, so the looper is drained before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resume()
    {
        controller.pause().resume();
    }

    @Test
    public void rateSavesTheFlagAndOpensTheStore() throws Exception
    {
        init(1, 5, 0f, 1f, true);
        AlertDialog dialog = awaitDialog();
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        assertEquals("Enjoying it?", shadowOf(dialog).getMessage().toString());
        // Labels don't follow the button roles: No is the positive button, Later the neutral one,
        // Rate the negative one.
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Rate", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate opens the store listing for this package through a market: URI.
        assertEquals("market://details?id=com.torlelix.dicemaniawithfriends", store.getDataString());
        Natives.until("rate");
        // Key fff holds the rated flag, which stops the prompt on the next resume.
        assertTrue(prefs.getBoolean("fff", false));

        resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no store app, Rate ends without a crash.
        shadowOf(controller.get().getApplication()).checkActivities(true);
        AppRater.enablePreviewMode();
        resume();
        click(awaitDialog(), AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void remindWaitsTheRemindInterval() throws Exception
    {
        init(1, 5, 0f, 1f, true);
        click(awaitDialog(), AlertDialog.BUTTON_NEUTRAL);
        Natives.until("remind");
        // Key bbb holds the time Later was chosen, positive once saved.
        assertTrue(prefs.getLong("bbb", -1) > 0);

        resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With a zero remind interval, the saved reminder no longer blocks, so the next resume
        // prompts.
        init(1, 5, 0f, 0f, true);
        resume();
        awaitDialog();
    }

    @Test
    public void refuseEndsThePromptsUntilANewVersion() throws Exception
    {
        init(1, 5, 0f, 1f, true);
        click(awaitDialog(), AlertDialog.BUTTON_POSITIVE);
        Natives.until("decline");
        resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The saved state is read back after a restart, and a new versionCode starts it again.
        prefs.edit().putInt("eee", 0).commit();
        restartApp();
        init(1, 5, 0f, 1f, true);
        awaitDialog();
        // After the version change, the use count ccc starts again at 1 for this launch, and the
        // declined flag ggg is cleared.
        assertEquals(1, prefs.getInt("ccc", 0));
        assertFalse(prefs.getBoolean("ggg", true));
    }

    @Test
    public void usesAndEventsAreCountedSavedAndReadBack() throws Exception
    {
        // Trace: init counts use 1, the resume counts use 2, and the two events make 2. Uses are
        // still below 3, so no dialog. After the restart, init makes uses 3 and the next event
        // shows the prompt.
        init(3, 2, 0f, 1f, false);
        AppRater.logEvent(false);
        AppRater.logEvent(true);
        resume();
        assertEquals(2, prefs.getInt("ccc", 0));
        assertEquals(2, prefs.getInt("ddd", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // aaa holds the first-use time, which the restart must keep rather than renew.
        long firstUse = prefs.getLong("aaa", -1);

        restartApp();
        init(3, 2, 0f, 1f, false);
        assertEquals(3, prefs.getInt("ccc", 0));
        assertEquals(firstUse, prefs.getLong("aaa", -1));
        AppRater.logEvent(false);
        awaitDialog();
    }

    @Test
    public void thePromptWaitsForTheDaysAndThresholdsUnlessPreviewing() throws Exception
    {
        // A one-day wait blocks the prompt on the first day, even with both thresholds met.
        init(1, 1, 1f, 1f, true);
        AppRater.logEvent(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A threshold is still unmet here, so the event alone does not prompt.
        init(2, 5, 0f, 1f, true);
        AppRater.logEvent(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        init(9, 9, 9f, 1f, true);
        // Preview mode shows the prompt although 9 uses, 9 events and 9 days are far off.
        AppRater.enablePreviewMode();
        AppRater.logEvent(true);
        awaitDialog();
    }

    @Test
    public void theNetworkProbeGatesTheDialog() throws Exception
    {
        // A local JDK HTTP server on a free port answers /ok with 204 and /down with 503, giving
        // the probe both outcomes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> { exchange.sendResponseHeaders(204, -1); exchange.close(); });
        server.createContext("/down", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try
        {
            AppRater.setTestNetworkUrl(base + "/ok");
            init(1, 5, 0f, 1f, true);
            awaitDialog();

            AppRater.setTestNetworkUrl(base + "/down");
            resume();
            // A 503 counts as a failed probe, which reaches native as failed.
            Natives.until("failed");
        }
        finally
        {
            server.stop(0);
        }
        // With the server stopped, even the /ok URL cannot connect, so the probe fails and no
        // dialog appears.
        Natives.calls.clear();
        AppRater.setTestNetworkUrl(base + "/ok");
        resume();
        Natives.until("failed");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
