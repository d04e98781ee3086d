/*
 * Tests the in-app web page activity the way the game opens it. The game's openUrl call starts
 * WebViewHelper with an intent. Setup turns that intent into a live activity, so its WebView can
 * be inspected through Robolectric's shadow. The tests cover the loaded URL, the button labels,
 * link handling inside the view, reload, and how Return and Back step through history before
 * finishing the page.
 */
package com.torlelix.dicemaniawithfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest
{
    private WebViewHelper page;
    private ShadowWebView webView;

    @Before
    public void openThePageFromTheGame()
    {
        DiceManiaWithFriends game = Robolectric.setupActivity(DiceManiaWithFriends.class);
        // The static call takes no activity; its effect shows only as the next activity the game
        // started.
        WebViewHelper.openUrl("file:///android_asset/help.html");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), started.getComponent().getClassName());

        page = Robolectric.buildActivity(WebViewHelper.class, started).setup().get();
        webView = shadowOf((WebView) page.findViewById(R.id.webView));
    }

    @Test
    public void openUrlShowsTheArdPageWithItsButtons()
    {
        // help.html was requested, but the loaded page carries -ard before the extension.
        assertEquals("file:///android_asset/help-ard.html", webView.getLastLoadedUrl());
        assertEquals("Return", ((Button) page.findViewById(R.id.button_return)).getText().toString());
        assertEquals("Refresh", ((Button) page.findViewById(R.id.button_refresh)).getText().toString());

        WebView view = (WebView) page.findViewById(R.id.webView);
        // True means the client handles the link itself, loading it in the same WebView.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/next.html"));
        assertEquals("file:///android_asset/next.html", webView.getLastLoadedUrl());

        page.findViewById(R.id.button_refresh).performClick();
        assertEquals(1, webView.getReloadInvocations());
    }

    @Test
    public void returnAndBackStepHistoryBeforeClosing()
    {
        // With history present, Return and Back each step back once, giving two goBack calls, and
        // the page stays open.
        webView.setCanGoBack(true);
        page.findViewById(R.id.button_return).performClick();
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, webView.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Without history, Return finishes the page instead, and the goBack count stays at 2.
        webView.setCanGoBack(false);
        page.findViewById(R.id.button_return).performClick();
        assertEquals(2, webView.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backWithNoHistoryGetsTheDefault()
    {
        // Both key down and key up are sent, so the default back handling runs and finishes the
        // page when no history exists.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, webView.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }
}
