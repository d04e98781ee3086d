/*
 * Sets the Facebook app id and initializes the SDK with the application context, and checks
 * whether a Facebook app package is installed.
 */
package wge.facebook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;

import wge.common.WGEActivity;

public class FacebookSDK {

	public static void init(String facebookAppId) {
		FacebookSdk.setApplicationId(facebookAppId);
		FacebookSdk.sdkInitialize(WGEActivity.getActivity().getApplicationContext());
	}
	
	public static boolean isFBAppInstalled() {
		final String facebookPackageNameClassic = "com.facebook.katana";
		final String facebookPackageNameUnityIssue = "com.facebook.android";
		
	    PackageManager pm = WGEActivity.getActivity().getPackageManager();
	    String packageNames[] = { facebookPackageNameClassic, facebookPackageNameUnityIssue };
	    // Each name is looked up in turn. A missing package throws NameNotFoundException, which
	    // moves on to the next name, so false means neither is installed.
	    for(String packageName : packageNames) {
		    try {
		        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		        if (info != null)
		        	return true;
		    } catch (PackageManager.NameNotFoundException e) {
		    }
	    }
	    
		return false;
	}
}
