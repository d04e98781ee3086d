/*
 * Drives FacebookConnect against the Facebook SDK inside Robolectric and checks what reaches the
 * native side. The shadow swaps the three native callbacks for Natives records such as "cancel
 * true", so each test compares those strings. Login and dialogs start an activity for result on
 * the game activity. The helpers pull that started intent and feed a result back, either one built
 * by hand or one produced by running the SDK's FacebookActivity itself. Graph requests are seen
 * through the SDK's debug log, and with no server to answer them they end as failures.
 */
package wge.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.NativeProtocol;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import wge.Natives;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookConnectTest.ShadowFacebookConnect.class)
public class FacebookConnectTest
{
    @Implements(FacebookConnect.class)
    public static class ShadowFacebookConnect
    {
        /**
         * clearQueue is part of each record, so the tests can tell login outcomes, expected with
         * true, from request and dialog outcomes, expected with false.
         */
        @Implementation protected static void onReqSuccess(String resp) { Natives.record("success " + resp); }
        @Implementation protected static void onReqFailed(boolean clearQueue) { Natives.record("failed " + clearQueue); }
        @Implementation protected static void onReqCancel(boolean clearQueue) { Natives.record("cancel " + clearQueue); }
    }

    private DiceManiaWithFriends activity;

    @Before
    public void launch()
    {
        Natives.reset();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Granted at install on a device.
        app.grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.setupActivity(DiceManiaWithFriends.class);
        FacebookSDK.init("1234");
        FacebookConnect.init();
        // Each test starts logged out, since the current token is SDK-wide static state rather
        // than part of the new activity.
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(String... permissions)
    {
        // The token expires an hour from now, so it counts as current, and its user id "42"
        // matches the profile set next; declined permissions, source and refresh time are left
        // null.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234", "42", Arrays.asList(permissions), null, null, new Date(System.currentTimeMillis() + 3600000), null));
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", null));
    }

    /** Plays Facebook's activity: it ends with resultCode, and answers the call as a cancelled dialog if cancelled. */
    private ShadowActivity.IntentForResult answerNext(int resultCode, boolean cancelled)
    {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result intent always carries a FacebookOperationCanceledException, but it is handed
        // back only when cancelled is true; otherwise the activity gets resultCode with no data.
        Intent answer = NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException());
        shadowOf(activity).receiveResult(started.intent, resultCode, cancelled ? answer : null);
        return started;
    }

    /** Runs Facebook's own activity on the call the app started, and hands its result back. */
    private void answerThroughFacebook()
    {
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup runs FacebookActivity on the same intent until it has set its result, which is
        // then passed back to the game activity as that activity's answer.
        ShadowActivity facebook = shadowOf(Robolectric.buildActivity(FacebookActivity.class, call).setup().get());
        shadowOf(activity).receiveResult(call, facebook.getResultCode(), facebook.getResultIntent());
    }

    @Test
    public void initHandsTheAppIdToTheSdk()
    {
        assertEquals("1234", FacebookSdk.getApplicationId());
        assertTrue(FacebookSdk.isInitialized());
        // isFBAppInstalled stays false until a package named com.facebook.android is installed
        // through the shadow package manager.
        assertFalse(FacebookSDK.isFBAppInstalled());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.android";
        shadowOf(activity.getPackageManager()).installPackage(katana);
        assertTrue(FacebookSDK.isFBAppInstalled());
    }

    @Test
    public void loginStartsFacebookAndItsResultReachesNative() throws Exception
    {
        FacebookConnect.login(new String[] { "public_profile" }, true);
        // RESULT_CANCELED with no data is expected to end the login as "cancel true".
        ShadowActivity.IntentForResult started = answerNext(Activity.RESULT_CANCELED, false);
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        assertEquals(64206, started.requestCode);
        Natives.until("cancel true");

        FacebookConnect.login(new String[] { "publish_actions" }, false);
        // RESULT_OK with no data carries no login result and is expected to end as "failed true".
        answerNext(Activity.RESULT_OK, false);
        Natives.until("failed true");
    }

    @Test
    public void theSessionFollowsTheAccessTokenAndProfile()
    {
        assertFalse(FacebookConnect.hasLoggedIn());
        // With no token, even an empty permission list gives false, and getSelfId gives an empty
        // string rather than null.
        assertFalse(FacebookConnect.checkPermission(new String[0]));
        assertEquals("", FacebookConnect.getSelfId());

        logIn("public_profile", "user_friends");
        assertTrue(FacebookConnect.hasLoggedIn());
        // Order does not matter, but one missing permission, such as email in the next line, makes
        // the check false.
        assertTrue(FacebookConnect.checkPermission(new String[] { "user_friends", "public_profile" }));
        assertFalse(FacebookConnect.checkPermission(new String[] { "user_friends", "email" }));
        assertEquals("42", FacebookConnect.getSelfId());

        FacebookConnect.logout();
        assertFalse(FacebookConnect.hasLoggedIn());
        assertEquals("", FacebookConnect.getSelfId());
    }

    @Test
    public void graphRequestsNeedATokenAndTheirAnswerReachesNative() throws Exception
    {
        // Debug mode makes GraphRequestAsyncTask log each request it runs, which is how the sent
        // requests are checked below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookConnect.getSelfInfo();
        Natives.until(() -> true);
        // Without a token, getSelfInfo sends no request at all, so nothing is logged for the
        // request task.
        assertTrue(ShadowLog.getLogsForTag("com.facebook.GraphRequestAsyncTask").isEmpty());

        logIn("publish_actions");
        FacebookConnect.getInvitableFriends(new String[] { "1", "2" }, 5);
        FacebookConnect.shareContentByGraph("Hello", "", "", "", "", "");
        // The ids go out as a JSON array in excluded_ids, with the limit beside them. The empty
        // strings given to shareContentByGraph add no parameters, so the feed post carries only
        // message.
        String sent = ShadowLog.getLogsForTag("com.facebook.GraphRequestAsyncTask").toString();
        assertTrue(sent, sent.contains("graphPath: me/invitable_friends, graphObject: null, httpMethod: GET, parameters: Bundle[{excluded_ids=[\"1\",\"2\"], limit=5}]"));
        assertTrue(sent, sent.contains("graphPath: me/feed, graphObject: null, httpMethod: POST, parameters: Bundle[{message=Hello}]"));
        // No Facebook server answers here.
        Natives.until(() -> Natives.calls.size() == 2);
        // Each of the two requests is expected to fail, with clearQueue false.
        assertEquals("[failed false, failed false]", Natives.calls.toString());
    }

    @Test
    public void dialogsShowThroughTheSdkAndTheirResultReachesNative() throws Exception
    {
        FacebookConnect.gameRequest(new String[] { "a", "b" }, "", "Play", "", 3);
        // The recipient array is joined with commas into to, the empty strings are left out, and
        // the last argument 3 is expected to come out as action_type=turn.
        String sent = answerNext(Activity.RESULT_CANCELED, true).intent.getExtras().toString();
        assertTrue(sent, sent.contains("action=apprequests, params=Bundle[{to=a,b, message=Play, action_type=turn}]"));
        Natives.until("cancel false");
        // The result bundle lists recipients under to[n] keys, and FacebookConnect is expected to
        // gather them into a recipients JSON array, so to[0]=a gives {"recipients":["a"]}.
        Bundle sentTo = new Bundle();
        sentTo.putString("to[0]", "a");
        FacebookConnect.gameRequest(null, "", "Play", "", 0);
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(call, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(call, sentTo, null));
        Natives.until("success {\"recipients\":[\"a\"]}");
        // Clearing the records ensures the next check cannot be met by the earlier "cancel false".
        Natives.calls.clear();

        FacebookConnect.shareLinkByDialog("Title", "", "", "http://127.0.0.1/game");
        sent = answerNext(Activity.RESULT_CANCELED, true).intent.getExtras().toString();
        // Only the title and link are sent, as name and link; the empty arguments add nothing.
        assertTrue(sent, sent.contains("action=feed, params=Bundle[{link=http://127.0.0.1/game, name=Title}]"));
        Natives.until("cancel false");
        Natives.calls.clear();

        // With no Facebook app and no app settings, these dialogs can't show: Facebook's activity
        // hands the error back.
        assertFalse(FacebookConnect.canAppInvites());
        FacebookConnect.appInvites("http://127.0.0.1/applink", "");
        answerThroughFacebook();
        FacebookConnect.ShareImage photo = new FacebookConnect.ShareImage();
        photo.setImageUrl("http://127.0.0.1/photo.png");
        FacebookConnect.shareImageByDialog("", new FacebookConnect.ShareImage[] { photo, new FacebookConnect.ShareImage() });
        answerThroughFacebook();
        Natives.until(() -> Natives.calls.size() == 2);
        assertEquals("[failed false, failed false]", Natives.calls.toString());
    }
}
