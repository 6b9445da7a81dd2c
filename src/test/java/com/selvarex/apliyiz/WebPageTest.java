/*
 * Robolectric tests of the page screens: how a page's HTML or URL loads, which links leave the web
 * view, the image viewer, the error screen, storage permission for downloads, location prompts,
 * file inputs, refresh, page settings and the Back key. Pages open either in MainActivity through
 * Screens.start or in a WebViewActivity through Screens.open. The tests call the web view's
 * installed clients and listeners directly through Robolectric shadows, so nothing reaches the
 * network.
 */
package com.selvarex.apliyiz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.selvarex.helpers.AdvancedWebView;

import com.github.piasy.biv.view.BigImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /** MainActivity showing one URL page */
    static final String URL_PAGE = "{'startNavigation':{'items':[{'name':'A','icon':'fa-home','page':{'datatype':1,'data':'https://example.com'}}]}}";
    /**
     * The asset page the web view is expected to load after a page error.
     */
    static final String NO_INTERNET = "file:///android_asset/error-screen/nointernet.html";

    @Test
    public void pageLoadsHtmlOrUrl() {
        MainActivity main = Screens.start("{'startNavigation':{'items':[{'name':'A','icon':'fa-home','page':{'datatype':0,'data':'<b>100% #1</b>'}}]}}");
        assertEquals("base64", shadowOf(Screens.webView(main)).getLastLoadData().encoding); // else the WebView reads % and # as URL syntax
        // The decoded HTML matches the config text byte for byte.
        assertEquals("<b>100% #1</b>", Screens.html(Screens.webView(main)));

        WebViewActivity page = Screens.open("{'title':'Shop','datatype':1,'data':'example.com'}");
        assertEquals("http://example.com", shadowOf(Screens.webView(page)).getLastLoadedUrl());
        assertEquals("Shop", page.getTitle());
    }

    @Test
    public void specialLinksGoToOtherAppsOrTheImageViewer() {
        // A start URL with a non-web scheme goes to another app as a view intent, and the page
        // activity finishes with nothing to show.
        WebViewActivity mail = Screens.open("{'datatype':1,'data':'mailto:a@b.c'}");
        Intent sent = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:a@b.c", sent.getDataString());
        assertTrue(mail.isFinishing());

        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        WebViewClient client = shadowOf(Screens.webView(page)).getWebViewClient();
        // The installed client keeps web links in place, hands other schemes to an app, and opens
        // image paths in the viewer despite an upper-case extension and a query.
        assertFalse(client.shouldOverrideUrlLoading(Screens.webView(page), "https://example.com/next"));
        assertTrue(client.shouldOverrideUrlLoading(Screens.webView(page), "tel:123"));
        assertEquals("tel:123", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(Screens.webView(page), "https://example.com/a/Photo.JPG?s=1"));
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://example.com/a/Photo.JPG?s=1", image.getStringExtra("url"));
        assertFalse(PageWebViewClient.handleSpecialUrl("www.example.com", page));
    }

    @Test
    public void imageViewerShowsTitleSharesAndGoesUp() throws Exception {
        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        File png = File.createTempFile("cat", ".png");
        // A real 8-by-8 PNG on disk gives the viewer a file it can decode without the network.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = "file://" + png.getPath();
        // A file link ending in .png counts as an image, so the viewer opens even though other
        // file links stay in the web view.
        PageWebViewClient.handleSpecialUrl(url, page);
        ImageViewActivity viewer = Screens.startNext(page, ImageViewActivity.class);
        assertEquals(url, viewer.getTitle());
        BigImageView image = viewer.findViewById(R.id.image);
        // The image loads asynchronously, so the test polls up to 100 times at 50 ms, about five
        // seconds, draining the main looper each time.
        for (int i = 0; i < 100 && image.getCurrentImageFile() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Equal lengths show that the viewer holds the PNG written above.
        assertEquals(png.length(), image.getCurrentImageFile().length());

        shadowOf(viewer).clickMenuItem(R.id.share);
        // Share wraps a text intent carrying the image URL in a chooser.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        // Clicks every image button in the toolbar; finishing shows the up arrow was among them.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) // the up arrow
                toolbar.getChildAt(i).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pageErrorShowsTheErrorScreen() {
        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        AdvancedWebView webView = Screens.webView(page);
        // A host-lookup failure replaces the page with the bundled no-internet screen.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com");
        assertEquals(NO_INTERNET, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadsAskForStorageAndResumeAfterTheGrant() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
        String tab = "{'name':'A','page':{'datatype':1,'data':'https://example.com'}}";
        // Two top tabs share one activity, so the test checks that a permission answer resumes
        // only the tab whose download is waiting.
        MainActivity main = Screens.start("{'topTab':{'items':[" + tab + "," + tab + "]}}");
        ViewPager pager = main.findViewById(R.id.pager);
        AdvancedWebView webView = ((WebViewFragment) main.pagerAdapter.instantiateItem(pager, 0)).webView;
        AdvancedWebView otherTab = ((WebViewFragment) main.pagerAdapter.instantiateItem(pager, 1)).webView;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String file = "https://example.com/report.pdf";

        // The other tab asks first and is refused, and that refusal must not leave its download
        // queued for later.
        shadowOf(otherTab).getDownloadListener().onDownloadStart("https://example.com/declined.zip", "agent", "", "application/zip", 10);
        answer(main, storage, PackageManager.PERMISSION_DENIED);
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        // Without the permission the download waits, and the system permission screen is requested
        // instead.
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Granting on the application first makes later checks see the permission; answering the
        // screen then resumes the waiting download.
        shadowOf(app).grantPermissions(storage);
        answer(main, storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, shadowOf(downloads).getRequestCount()); // only the tab that asked downloads
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(file, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("report.pdf"));
        // The toast naming the URL confirms the download was queued.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(file));

        // With the permission in place, a new download is queued straight away.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    /** Answers the system's permission screen, which hands the answer back as Android does */
    static void answer(Activity activity, String[] permissions, int result) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void downloadExplainsFirstWhereAndroidSaysSo() {
        MainActivity main = Screens.start(URL_PAGE);
        // When Android asks for a rationale, a dialog comes first, and the permission is requested
        // only from its positive button.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(Screens.webView(main)).getDownloadListener().onDownloadStart("https://example.com/a.zip", "agent", "", "application/zip", 10);
        assertNull(shadowOf(main).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the looper runs any queued work from the click before the request is checked.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void locationPromptGetsThePermissionAnswer() {
        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        WebChromeClient chrome = shadowOf(Screens.webView(page)).getWebChromeClient();
        final List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow);
            }
        };
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};

        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        // The location prompt requests the permission with code 51, and the answer to that code
        // resolves the page's callback.
        assertEquals(51, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(51, location, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial and an empty result, which Android sends when a request is interrupted, both
        // answer the page with false; after the grant, a fresh prompt answers true straight away.
        page.onRequestPermissionsResult(51, location, new int[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example", callback);
        assertEquals(List.of("https://maps.example false", "https://maps.example false", "https://maps.example true"), answers);
    }

    @Test
    public void fileInputGetsTheChosenFileOrNull() {
        MainActivity main = Screens.start(URL_PAGE);
        AdvancedWebView webView = Screens.webView(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] files) {
                chosen.add(files);
            }
        };
        // Hand-built params whose createIntent asks for images; the chrome wrapper puts that
        // intent inside a chooser.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        Uri photo = Uri.parse("content://media/photo/1");

        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // The result goes in through MainActivity with the request code the chooser was started
        // with, and reaches the waiting callback with the photo.
        main.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, ShadowLog.getLogsForTag("Upload").size()); // the page's fragment handled it once

        chrome.onShowFileChooser(webView, callback, params);
        // A cancel without an intent answers with null; because the first callback was cleared
        // after its answer, the page sees exactly two answers in all.
        main.onActivityResult(shadowOf(main).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);

        assertEquals(2, chosen.size());
        assertArrayEquals(new Uri[]{photo}, chosen.get(0));
        assertNull(chosen.get(1));
    }

    @Test
    public void refreshReloadsAndPageSettingsApply() throws Exception {
        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        AdvancedWebView webView = Screens.webView(page);
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeToRefresh);
        // By default pull-to-refresh and JavaScript are both on.
        assertTrue(swipe.isEnabled());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Moving to another URL first shows that refresh reloads the configured start URL, not the
        // current page.
        webView.loadUrl("https://example.com/other");
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("https://example.com", shadowOf(webView).getLastLoadedUrl());
        // Finishing the page load stops the refresh spinner.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com");
        assertFalse(swipe.isRefreshing());

        webView.loadUrl("https://example.com/other");
        Object app = shadowOf(webView).getJavascriptInterface("App");
        // The page's JavaScript bridge named App exposes refreshWebview, whose reload takes effect
        // once the looper is drained.
        app.getClass().getMethod("refreshWebview").invoke(app);
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.com", shadowOf(webView).getLastLoadedUrl());

        // The lower-case page keys turn off refresh and JavaScript and turn on pinch zoom without
        // the on-screen zoom buttons.
        page = Screens.open("{'datatype':1,'data':'https://example.com','disablerefresh':1,'enablezoom':1,'disablejavascript':1}");
        webView = Screens.webView(page);
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeToRefresh)).isEnabled());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getBuiltInZoomControls());
        assertFalse(webView.getSettings().getDisplayZoomControls());
    }

    @Test
    public void backGoesBackInThePageFirst() {
        MainActivity main = Screens.start(URL_PAGE);
        WebViewActivity page = Screens.open("{'datatype':1,'data':'https://example.com'}");
        // MainActivity and WebViewActivity follow the same Back rule.
        for (Activity activity : new Activity[]{main, page}) {
            shadowOf(Screens.webView(activity)).setCanGoBack(true);
            // While the page has history, Back goes back in it once and the activity stays open.
            activity.onBackPressed();
            assertEquals(1, shadowOf(Screens.webView(activity)).getGoBackInvocations());
            assertFalse(activity.isFinishing());

            shadowOf(Screens.webView(activity)).setCanGoBack(false);
            // With no history left, Back finishes the activity.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
