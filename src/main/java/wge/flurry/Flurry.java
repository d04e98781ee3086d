/*
 * Forwards analytics calls to the Flurry agent. startSession stores the key, registers a lifecycle
 * listener, then initialises the agent and opens a first session; after that, each resume starts a
 * session and each pause ends one.
 */
package wge.flurry;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

import wge.common.WGEActivity;

public class Flurry {

	private static String _appKey;
	/**
	 * A single shared listener that reads _appKey when it fires, so it passes null until
	 * startSession has run.
	 */
	private static WGEActivity.ActivityLifeCycleListener listener = new WGEActivity.ActivityLifeCycleListener() {
		
		@Override
		public void onResume(Activity activity) {
			FlurryAgent.onStartSession(activity, _appKey);
		}
		
		public void onPause(Activity activity) {
			FlurryAgent.onEndSession(activity);
		}
	};
	
	
	public static void startSession(String appKey) {

		_appKey = appKey;
		// activity life cycle event
		WGEActivity.addActivityLifeCycleListener(listener);
		

		// configure Flurry
		FlurryAgent.init(Cocos2dxActivity.getContext(), appKey);
		FlurryAgent.onStartSession(Cocos2dxActivity.getContext(), appKey);
	}

	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}
	
	public static void logEvent(String eventId, Map<String, String> params) {
		FlurryAgent.logEvent(eventId, params);
	}


}
