/*
 * Starts a background thread that polls the current Parse installation every 2 seconds until it
 * holds a non-empty deviceToken. It then hands that token to native code through onGetDeviceToken,
 * on another new thread.
 */
package wge.parse;

import com.parse.ParseInstallation;

public class ParsePushHelper {
    
    public static void init()
    {
        new Thread() {
            public void run()
            {
                ParseInstallation installation = ParseInstallation.getCurrentInstallation();
                // No retry limit; the thread ends only once a token appears. Sleep interruptions
                // are ignored.
                while (true)
                {
                    String deviceToken = installation.getString("deviceToken");
                    if (deviceToken == null || deviceToken.length() == 0)
                    {
                        try {
                            sleep(2000); // wait 2 seconds and try again
                        } catch (Exception e) { }
                        continue;
                    }
                    
                    setDeviceToken(deviceToken);
                    break;
                }
            }
        }.start();
    }
    
    /**
     * Each call starts one new thread and invokes the native callback once.
     */
    public static void setDeviceToken(final String deviceToken)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onGetDeviceToken(deviceToken);
            }}).start();
    }
    
    private static native void onGetDeviceToken(String deviceToken);
}
