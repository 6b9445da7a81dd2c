/*
 * Wraps a WebView so that one listener, set through setListener, hears of page starts, finishes,
 * errors, links handed off and downloads, while the clients the app installs still get their
 * calls. setWebViewClient and setWebChromeClient each install a forwarding wrapper around the
 * given client. The chrome wrapper answers a page's file input with a chooser started on the
 * stored activity and keeps the page's callback in fileCallback until the activity passes the
 * result back through onActivityResult. handleDownload is static and needs no view; it queues a
 * file with the system DownloadManager.
 */
package com.selvarex.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that tells one listener of page errors, page starts and ends, links handed to
 * other apps and downloads, and that serves a page's file input through the activity's chooser.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageError(int errorCode, String description, String failingUrl);

        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onExternalPageRequest(String url);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, long contentLength, String mimeType, String suggestedFileName);
    }

    /**
     * Ties the chooser's result back to this view; onActivityResult ignores results with any other
     * request code.
     */
    static final int REQUEST_CODE_FILE_PICKER = 51426;

    Activity activity;
    Listener listener;
    /**
     * The page's pending file-input callback; at most one waits at a time, and it is cleared once
     * answered.
     */
    ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before a page opens its file input, because the chooser is started on the activity
     * stored here.
     */
    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Reads the field, not the parameter, so a later setListener call redirects
                // downloads too; the suggested name is guessed from the URL, disposition and MIME
                // type.
                AdvancedWebView.this.listener.onDownloadRequested(url, userAgent, contentDisposition, contentLength, mimeType,
                        URLUtil.guessFileName(url, contentDisposition, mimeType));
            }
        });
    }

    // The given client keeps getting its calls; the listener hears them too.
    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                client.onPageStarted(view, url, favicon);
                // Null-checked because setWebViewClient may run before setListener; the given
                // client always hears the event first.
                if (listener != null)
                    listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (listener != null)
                    listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null)
                    listener.onPageError(errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener hears only of links the client took away from the web view; links
                // the client lets load raise no event.
                if (!client.shouldOverrideUrlLoading(view, url))
                    return false;
                if (listener != null)
                    listener.onExternalPageRequest(url);
                return true;
            }
        });
    }

    // The given client keeps its prompts; a page's file input opens the activity's chooser.
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Only geolocation, permission and file-chooser calls are overridden, so every
                // other WebChromeClient call gets the base class default instead of the given
                // client.
                client.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                client.onPermissionRequest(request);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An input still waiting from an earlier chooser is answered with null first, so
                // it is not left waiting once its callback is replaced.
                if (fileCallback != null)
                    fileCallback.onReceiveValue(null);
                fileCallback = filePathCallback;
                activity.startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(), null), REQUEST_CODE_FILE_PICKER);
                // True tells the WebView the app will answer the callback itself.
                return true;
            }
        });
    }

    // Hands the chosen file(s), or null on a cancel, to the page's waiting file input.
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null)
            return;
        Uri[] files = null;
        // A cancel, a missing intent or an intent with no data all leave files null, which the
        // page reads as no selection.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ClipData clip = intent.getClipData();
            // Several picked files arrive as ClipData and take precedence over getData; three
            // picked images give a three-element array in clip order.
            if (clip != null) {
                files = new Uri[clip.getItemCount()];
                for (int i = 0; i < files.length; i++)
                    files[i] = clip.getItemAt(i).getUri();
            } else if (intent.getData() != null) {
                files = new Uri[]{intent.getData()};
            }
        }
        fileCallback.onReceiveValue(files);
        // Clearing it turns a second result for the same request into a no-op.
        fileCallback = null;
    }

    // Enqueues the URL with the DownloadManager into Downloads; false when it can't be enqueued.
    public static boolean handleDownload(Context context, String url, String userAgent) {
        if (url == null) // no download waits
            return false;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The request carries the user agent the web view reported, so the server sees the
            // same client that showed the page.
            request.addRequestHeader("User-Agent", userAgent);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The name is guessed from the URL alone, so a URL ending in report.pdf is saved as
            // report.pdf in the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            return false;
        }
    }
}
