/*
 * Checks that AppLovin.init, called once the game activity exists, starts the real AppLovin SDK
 * with the key from the manifest. This is seen through the SDK's first log line and the key it
 * reports.
 */
package wge.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.torlelix.dicemaniawithfriends.DiceManiaWithFriends;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest
{
    @Test
    public void initStartsTheSdkWithTheManifestKey()
    {
        DiceManiaWithFriends activity = Robolectric.setupActivity(DiceManiaWithFriends.class);
        AppLovin.init();

        // No AppLovin server answers here, so the SDK's session begins and waits for it.
        assertTrue(ShadowLog.getLogsForTag("AppLovinSdk").get(0).msg.contains("SDK Session Begin"));
        // The key is read back from the SDK instance tied to this activity.
        assertEquals("APPLOVIN_SDK_KEY", AppLovinSdk.getInstance(activity).getSdkKey());
    }
}
