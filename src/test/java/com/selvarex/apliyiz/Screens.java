/*
 * Shared Robolectric entry points: start sets the static config that MainActivity reads and
 * launches the activity fully, open and startNext follow the intent a click produced into the next
 * activity, and webView and html read the page view and its content. Because the config is static,
 * each start replaces whatever an earlier test set, and null leaves the app's own config in force.
 */
package com.selvarex.apliyiz;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.selvarex.helpers.AdvancedWebView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens on a config.json of the test's own, the way the app joins them. */
class Screens {

    /** The JSON with ' for " */
    static MainActivity start(String config) {
        NavigationConfig.config = config == null ? null : NavigationConfig.parseConfig(config.replace('\'', '"'));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs the activity through resume, and draining the looper then runs queued
        // fragment work, so the screen is complete on return.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens a WebViewActivity the way a MainActivity click does, on an item of a drawer. */
    static WebViewActivity open(String page) {
        MainActivity main = start("{'startNavigation':{'forceNewActivity':1,'items':[{'name':'A','icon':'fa-home','page':" + page + "}]}}");
        // Calls the activity's own opener on item 1 of tab 0, the only drawer item, leaving the
        // started intent queued for startNext.
        main.openWebViewActivity(NavigationConfig.getItem(main, 0, 1));
        return startNext(main, WebViewActivity.class);
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity is built from the exact intent the previous one started, extras included.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static AdvancedWebView webView(Activity activity) {
        return activity.findViewById(R.id.webview_info);
    }

    /** The raw HTML last loaded, which WebViewFragment hands over base64-encoded */
    static String html(WebView webView) {
        return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
