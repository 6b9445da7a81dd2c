/*
 * Decides, for each link the web view is about to follow, whether it loads in place or goes
 * elsewhere, and reports each finished page to the listener given at construction.
 * shouldOverrideUrlLoading only delegates to the static handleSpecialUrl, which callers can also
 * use without an instance; a true result stops the web view from loading the link.
 */
package com.selvarex.apliyiz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps ordinary web links in the web view, opens image links in ImageViewActivity and hands
 * links of other schemes (mailto:, tel:, market:, ...) to the app that handles them.
 */
public class PageWebViewClient extends WebViewClient {

    public interface PageFinishedListener {
        void onPageFinished();
    }

    Activity activity;
    PageFinishedListener listener;

    public PageWebViewClient(Activity activity, PageFinishedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleSpecialUrl(url, activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The listener is called with no null check, so the constructor needs a non-null one.
        listener.onPageFinished();
    }

    /**
     * Returns true when the URL was handed elsewhere and must not load in the web view. A URL
     * without a scheme, such as "www.example.com", is not special.
     */
    public static boolean handleSpecialUrl(String url, Activity activity) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null)
            return false;
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        // The image test runs before the scheme test and looks only at the lower-cased path, so a
        // query can't hide the extension and case doesn't matter: a link to /a/Photo.JPG?s=1 has
        // the path /a/photo.jpg, matches, and opens the viewer even over https.
        if (path.matches(".*\\.(jpg|jpeg|png|gif|webp)")) { // image: show in the image viewer
            Intent intent = new Intent(activity, ImageViewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            return true;
        }
        scheme = scheme.toLowerCase();
        // These three schemes stay in the web view whatever their case, because the scheme was
        // lower-cased above; any other scheme goes to another app.
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file"))
            return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no app for this link: it is still not for the web view
        }
        // True even when no app took the link, so the web view never tries to load a scheme it
        // can't show.
        return true;
    }
}
