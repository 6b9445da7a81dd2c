/*
 * Shows one configured page in a web view. The page settings come from the fragment arguments, and
 * the page is either inline HTML or a URL. onCreateView reads the arguments, calls loadPage, then
 * installs pull-to-refresh, the page clients, a download listener and a JavaScript bridge named
 * "App". Pull-to-refresh and the bridge both call loadPage again. A download request stores its
 * URL and user agent in fields and asks for storage permission with request code 52 when needed,
 * and onRequestPermissionsResult completes the download from those fields. Lifecycle callbacks
 * pass pause, resume, destroy and activity results on to the web view.
 */
package com.selvarex.apliyiz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvarex.helpers.AdvancedWebView;

import java.nio.charset.StandardCharsets;

public class WebViewFragment extends Fragment {

    AdvancedWebView webView;
    SwipeRefreshLayout swipeRefresh;

    Context context;
    NDWebChromeClient chromeClient;

    /**
     * 0 means data holds raw HTML. Any other value means data is a URL.
     */
    int dataType = 0;
    String data;
    Boolean disableRefresh;
    Boolean enableZoom;
    Boolean disableJavaScript;


    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Passed on so the web view can handle results of activities it started.
        webView.onActivityResult(requestCode, resultCode, intent);
        Log.v("Upload", "onActivityResult fragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes all items already in the shared options menu, so none show while this fragment
        // contributes to it.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = view.findViewById(R.id.webview_info);

        swipeRefresh = view.findViewById(R.id.swipeToRefresh);

        if (getArguments() != null) {
            // The argument default is 1, so a missing key makes data load as a URL, whereas the
            // field default is raw HTML.
            this.dataType = getArguments().getInt("dataType", 1);
            getArguments().getString("pageTitle", "");
            getArguments().getInt("pageType", 1);
            this.data = getArguments().getString("data", "");
            this.disableRefresh = getArguments().getBoolean("disableRefresh", false);
            this.enableZoom = getArguments().getBoolean("enableZoom", false);
            this.disableJavaScript = getArguments().getBoolean("disableJavaScript", false);
        }

        loadPage();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage();
            }
        });
        // Refresh gestures are ignored when the page disables refresh.
        swipeRefresh.setEnabled(!this.disableRefresh);
        webView.setWebViewClient(new PageWebViewClient(getActivity(), new PageWebViewClient.PageFinishedListener() {
            @Override
            public void onPageFinished() {
                // Ends the refresh spinner started by the pull gesture once the page finishes
                // loading.
                swipeRefresh.setRefreshing(false);
            }
        }));

        chromeClient = new NDWebChromeClient(getActivity());
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(!this.disableJavaScript);

        webView.setListener(getActivity(), new AdvancedWebView.Listener() {
            @Override
            public void onPageError(int errorCode, String message,
                                        String failingUrl) {
                // Any page error replaces the content with the bundled offline page from the app
                // assets.
                webView.loadUrl("file:///android_asset/error-screen/nointernet.html");
            }

            @Override
            public void onPageStarted(String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(String url) {
            }

            @Override
            public void onExternalPageRequest(String url) {
            }

            @Override
            public void onDownloadRequested(String url,
                                             String userAgent,
                                             String contentDisposition,
                                             long contentLength, String mimeType,
                                             String extra) {
                // Stored in fields so the permission callback can finish this download after the
                // user answers.
                downloadUrl = url;
                downloadUserAgent = userAgent;
                Log.v("download", "1");

                if (getActivity() == null)
                    return;
                Log.v("download", "2");
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    Log.v("download", "3");
                    // True when the user has denied the permission before. A dialog then explains
                    // the request, and only its positive button asks again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Log.v("download", "4");
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        AlertDialog.Builder prem_builder = new AlertDialog.Builder(getActivity());

                        prem_builder.setTitle(getActivity().getResources().getString(R.string.prem_storage_text));
                        prem_builder.setMessage(getActivity().getResources().getString(R.string.prem_storage_text))
                                .setCancelable(true)
                                .setPositiveButton(getActivity().getResources().getString(R.string.prem_storage_allow), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Uses the fragment's requestPermissions so the result
                                        // comes back to this fragment's onRequestPermissionsResult
                                        // with code 52.
                                        requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                52);
                                    }
                                })
                                .setNegativeButton(getActivity().getResources().getString(R.string.prem_storage_dont_allow), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        prem_builder.show();

                    } else {

                        Log.v("download", "5");
                        // No explanation needed; request the permission
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                52);

                    }
                } else {

                    Log.v("download", "6");
                    // Permission has already been granted
                    downloadFile(downloadUrl, downloadUserAgent);
                }

            }
        });

        // Page script calls this as App.refreshWebview(). Bridge methods run off the UI thread, so
        // loadPage is posted to the UI thread.
        class JsObject {
            @JavascriptInterface
            public void refreshWebview() {
                Log.v("mainWebview", "1");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("mainWebview", "2");

                        loadPage();
                    }
                });
            }
        }

        webView.addJavascriptInterface(new JsObject(), "App");
        if (this.enableZoom) {
            // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the web view when the fragment is destroyed.
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    public void downloadFile(String url, String userAgent) {
        // The success toast shows only when AdvancedWebView.handleDownload returns true.
        if (AdvancedWebView.handleDownload(getContext(), url, userAgent)) {
            // The toast text is the success message followed by the URL.
            Toast.makeText(getActivity(), getResources().getString(R.string.download_success) + " " + url, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the web view used up one history step. False tells the caller there is no
     * page to go back to.
     */
    public boolean goBack() {

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * These hold only the latest request. A second download before the permission result arrives
     * overwrites them.
     */
    String downloadUrl;
    String downloadUserAgent;


    public void loadPage() {
        if (this.dataType == 0) { // raw data
            // The HTML is encoded as UTF-8 bytes and then as Base64 without line breaks. It is
            // passed with encoding "base64", so loadData decodes it instead of reading the text as
            // URL-encoded data.
            webView.loadData(Base64.encodeToString(this.data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
        }
        else {
            // When the helper reports that it handled the URL, the hosting activity is finished
            // and nothing is loaded here.
            if (PageWebViewClient.handleSpecialUrl(this.data, getActivity())) {
                if (getActivity() != null)
                    getActivity().finish();
            }
            else {
                if (!this.data.startsWith("http://") && !this.data.startsWith("https://") &&
                    !this.data.startsWith("file://") && !this.data.startsWith("market://"))
                    this.data = "http://" + this.data;
                webView.loadUrl(this.data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The chrome client sees every result first, so its own permission requests are handled
        // there.
        chromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 52: { // Download file
                // An empty result array, such as from a cancelled prompt, or a denial leaves the
                // stored download unstarted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFile(this.downloadUrl, this.downloadUserAgent);
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the web view paused in onPause.
        webView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
