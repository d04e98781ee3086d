/*
 * Shows a web page in its own screen on top of the Cocos2d-x game activity. The static openUrl
 * starts this activity with the address passed as the "URL" extra. onCreate reads that extra, sets
 * up the WebView with JavaScript and a fit-to-screen layout, and loads the page. Links tapped in
 * the page load in the same WebView. The return button and the Back key both step back through
 * page history before the screen closes.
 */
package com.torlelix.dicemaniawithfriends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WebViewHelper extends Activity
{
       private WebView mWebView = null;
       private Button mBtnReturn = null;
       private Button mBtnRefresh = null;

       /**
        * The Cocos2d-x context must be an Activity, or the cast throws. Every ".html" in the
        * address becomes "-ard.html", so "help.html" opens "help-ard.html".
        */
       public static void openUrl (String url) 
       {
               Activity curActivity = (Activity) Cocos2dxActivity.getContext ();
               Intent intent = new Intent ();
               intent.setClass (curActivity, WebViewHelper.class);
               intent.putExtra ("URL", url.replace (".html", "-ard.html"));
               curActivity.startActivity (intent);
       }

       @Override
       @SuppressLint("SetJavaScriptEnabled")
       public void onCreate (Bundle savedInstanceState) 
       {
               super.onCreate (savedInstanceState);
               // The lookups below cast webView, button_return and button_refresh straight from
               // this layout, so the layout has to define all three ids.
               setContentView (R.layout.webview);

               this.mWebView = (WebView) findViewById (R.id.webView);
               this.mBtnReturn = (Button) findViewById (R.id.button_return);
               this.mBtnRefresh = (Button) findViewById (R.id.button_refresh);

               this.mWebView.getSettings ().setJavaScriptEnabled (true);
               this.mWebView.requestFocus ();
               this.mWebView.getSettings ().setUseWideViewPort (true);
               this.mWebView.getSettings ().setLoadWithOverviewMode (true);
               this.mWebView.getSettings ().setLayoutAlgorithm (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

               // Loading the link here and returning true keeps navigation inside this WebView
               // instead of passing the address to another app.
               this.mWebView.setWebViewClient (new WebViewClient () {
                       @Override
                       public boolean shouldOverrideUrlLoading (WebView view, String url) 
                      {
                           view.loadUrl (url);
                           return true;
                      }
               });

               String url = getIntent ().getStringExtra ("URL");
               this.mWebView.loadUrl (url);

               this.mBtnReturn.setOnClickListener (new View.OnClickListener () {
                      public void onClick (View v) 
                      {
                          // Matches onKeyDown: it goes back a page when history exists and closes
                          // the activity only from the first page.
                          if (WebViewHelper.this.mWebView.canGoBack ()) 
                             WebViewHelper.this.mWebView.goBack ();
                          else
                              finish ();
                      }
               });

               this.mBtnRefresh.setOnClickListener (new View.OnClickListener () {
                       public void onClick (View v) 
                       {
                           WebViewHelper.this.mWebView.reload ();
                       }
               });
       }

       @Override
       public boolean onKeyDown (int keyCode, KeyEvent event) 
       {
           boolean result = false;

           // Back steps through page history first and only otherwise gets the default handling.
           if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mWebView.canGoBack ())) 
           {
                 this.mWebView.goBack ();
                 result = true;
           } 
           else 
           {
                  result = super.onKeyDown (keyCode, event);
           }

          return result;
       }
}
