/*
 * Starts the AppLovin SDK with the current activity when init is called.
 */
package wge.applovin;

import com.applovin.sdk.AppLovinSdk;

import wge.common.WGEActivity;

public class AppLovin {
    public static void init() {
        AppLovinSdk.initializeSdk(WGEActivity.getActivity());
    }
}
