/*
 * Cocos2d-x host activity that keeps the screen on and hides the system bars. It passes its
 * lifecycle and back-button events to listeners held in a static list. Components such as
 * ChartboostAd register a listener once and then receive each later callback in registration
 * order. The activity also publishes itself through a static instance field and tracks whether it
 * is between onPause and onResume.
 */
package wge.common;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WGEActivity extends Cocos2dxActivity
{
    /**
     * Base listener with no-op defaults, so subclasses override only the events they need.
     * onBackPressed returns true to let the activity run its default back action.
     */
    public static class ActivityLifeCycleListener
    {
        public void onStart(Activity activity)
        {
        }

        public void onRestart(Activity activity)
        {
        }

        public void onResume(Activity activity)
        {
        }

        public void onPause(Activity activity)
        {
        }

        public void onStop(Activity activity)
        {
        }

        public void onDestroy(Activity activity)
        {
        }

        public boolean onBackPressed(Activity activity)
        {
            return true;
        }
    }

    /**
     * Listeners are appended and never removed. Adding the same listener twice makes it receive
     * each event twice.
     */
    public static void addActivityLifeCycleListener(ActivityLifeCycleListener listener)
    {
        activityLifeCycleListeners.add(listener);
    }

    /**
     * ORs into the existing flags so other bits survive. Each group of flags is added only when
     * the running API level passes its check.
     */
    public void enableImmersiveSticky()
    {
        final View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            final View decorView = getWindow().getDecorView();
            // Re-applies the flags whenever the system changes bar visibility, so the bars hide
            // again after the user reveals them.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    enableImmersiveSticky();
                }
            });

            enableImmersiveSticky();
        }

        // Set only here, so getActivity returns null before the first onCreate.
        instance = this;
        isInBackground = false;
    }

    public static WGEActivity getActivity()
    {
        return instance;
    }

    public static boolean isInBackground()
    {
        return isInBackground;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView()
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil bits: an RGB565 colour buffer
        // with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Listeners run after the superclass call, in registration order.
        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onStart(this);
        }
    }

    protected void onRestart()
    {
        super.onRestart();

        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onRestart(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isInBackground = false;

        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // isInBackground is true from onPause until the next onResume. It is also true before
        // onCreate, because the field starts true.
        isInBackground = true;

        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onPause(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onStop(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            listener.onDestroy(this);
        }
    }

    public void onBackPressed()
    {
        boolean callSuper = true;
        // Every listener is asked, even after one has returned false. The default back action runs
        // only if all of them return true, or if none is registered.
        for (ActivityLifeCycleListener listener : activityLifeCycleListeners)
        {
            if (!listener.onBackPressed(this))
            {
                callSuper = false;
            }
        }

        if (callSuper)
        {
            super.onBackPressed();
        }
    }

    private static WGEActivity instance;
    private static ArrayList<ActivityLifeCycleListener> activityLifeCycleListeners = new ArrayList<ActivityLifeCycleListener>();
    private static boolean isInBackground = true;
}
