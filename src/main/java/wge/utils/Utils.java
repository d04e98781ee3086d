/*
 * Static helpers that read the app icon's resource id from a given context, or from the current
 * Cocos2dx activity, and build an android.resource URI for a raw resource from a file name with
 * its extension dropped.
 */
package wge.utils;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utils {

	/**
	 * The app's icon, read from the current Cocos2dx context.
	 */
	public static int getIconId() {
		return getIconId(Cocos2dxActivity.getContext());
	}

	public static int getIconId(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * "bell.ogg" gives "bell"; a name with no extension stays as it is.
	 */
	public static String removeFileExt(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// lastIndexOf cuts only the last extension, so "a.b.ogg" gives "a.b", and ".ogg" gives an
		// empty name.
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * E.g. "bell.ogg" gives "android.resource://<package>/raw/bell".
	 */
	public static String getRawResourceUri(Context context, String fileName) {
		return "android.resource://" + context.getPackageName() + "/raw/" + removeFileExt(fileName);
	}
}
