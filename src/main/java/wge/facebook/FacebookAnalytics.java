/*
 * Reports game events to the Facebook App Events logger through static methods. init registers a
 * lifecycle listener so the app is activated on every resume and deactivated on every pause of the
 * host activity, and it also activates once directly. Each event method packs its arguments into a
 * Bundle under App Events parameter keys. It then logs through a new logger bound to
 * WGEActivity.getActivity(), so that activity must exist whenever an event is logged.
 */
package wge.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import wge.common.WGEActivity;
import wge.common.WGEActivity.ActivityLifeCycleListener;

public class FacebookAnalytics {
	
	/**
	 * The single listener instance that init registers; onResume and onPause only forward to
	 * activateApp and deactivateApp.
	 */
	private static ActivityLifeCycleListener lifeCycleListener = new ActivityLifeCycleListener() {

		@Override
		public void onResume(Activity activity) {
			FacebookAnalytics.activateApp();
		}

		@Override
		public void onPause(Activity activity) {
			FacebookAnalytics.deactivateApp();
		}
		
	};
	
	/**
	 * Call once at startup. activateApp runs here directly as well as from the listener on later
	 * resumes.
	 */
	public static void init() {
		WGEActivity.addActivityLifeCycleListener(lifeCycleListener);
		activateApp();
	}
	
	public static void activateApp() {
		AppEventsLogger.activateApp(WGEActivity.getContext());		
	}
	
	public static void deactivateApp() {
		AppEventsLogger.deactivateApp(WGEActivity.getContext());		
	}
	
	public static void signUp(int accountType, String identity) {
		Bundle params = new Bundle();
		// The account type travels as its decimal string, so 3 is logged as "3".
		params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, String.valueOf(accountType));
		AppEventsLogger.newLogger(WGEActivity.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
	}
	
	public static void rated(String contentType, String contentId, int maxRatedValue) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE, maxRatedValue);
		AppEventsLogger.newLogger(WGEActivity.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_RATED, params);
	}
	
	public static void completeTutorial(String tutorialId) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, tutorialId);
		// Every tutorial event is logged with success set to yes; there is no failure variant.
		params.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, AppEventsConstants.EVENT_PARAM_VALUE_YES);
		AppEventsLogger.newLogger(WGEActivity.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
	}	
	
	public static void unlockedAchievement(String achievementId) {
		Bundle params = new Bundle();
		// The achievement id is carried under the description key, not the content id key.
		params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievementId);
		AppEventsLogger.newLogger(WGEActivity.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, params);
	}	
	
	public static void openedFromPushNotification() {
	}	
	
	public static void purchaseStart(float price, String currency, String productType, String productId, int numItems) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);	
		
		// Every checkout event marks payment info as available.
		params.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, AppEventsConstants.EVENT_PARAM_VALUE_YES);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
	
		AppEventsLogger logger = AppEventsLogger.newLogger(WGEActivity.getActivity());
		// The price is logged as the event's value to sum. The currency goes in only as a plain
		// parameter, so no ISO code check happens here, unlike in purchaseCompleted.
		logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, price, params);
	}	
	
	public static void purchaseCompleted(float price, String currency, String productType, String productId, int numItems) {
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);	
	
		AppEventsLogger logger = AppEventsLogger.newLogger(WGEActivity.getActivity());
		// Currency.getInstance throws on a null or unknown ISO 4217 code, so the caller must pass
		// a valid code such as "USD". The price goes through its decimal string, so 0.99f is logged
		// as 0.99.
		logger.logPurchase(new BigDecimal(String.valueOf(price)), Currency.getInstance(currency), params);
	}	
	
	public static void achievedLevel(int level) {
		Bundle params = new Bundle();
		// The level is sent as a string, so level 12 becomes "12".
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
		AppEventsLogger.newLogger(WGEActivity.getActivity()).logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}	
	
	public static void spendCredits(float credits, String itemOrService, int itemOrServiceNum) {
		Bundle params = new Bundle();
		// The content type is fixed to "SpendCredits", so only the item name and count vary
		// between events; credits become the value to sum.
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "SpendCredits");
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemOrService);
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemOrServiceNum);

		AppEventsLogger logger = AppEventsLogger.newLogger(WGEActivity.getActivity());
		logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, credits, params);
	}
	
	public static void logEvent(String eventId) {
		AppEventsLogger logger = AppEventsLogger.newLogger(WGEActivity.getActivity());
		logger.logEvent(eventId);
	}

	public static void logEvent(String eventId, Map<String, String> params) {
		Bundle parameters = new Bundle();
		// Each map entry is copied as a string parameter. params must not be null; an empty map
		// logs the event with an empty Bundle.
		for(Map.Entry<String, String> e : params.entrySet()) {
			parameters.putString(e.getKey(), e.getValue());
		}

		AppEventsLogger logger = AppEventsLogger.newLogger(WGEActivity.getActivity());
		logger.logEvent(eventId, parameters);
	}
}
