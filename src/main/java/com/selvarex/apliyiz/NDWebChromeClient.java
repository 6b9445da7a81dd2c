/*
 * Answers a page's geolocation prompt by checking for the fine-location runtime permission and,
 * when it is missing, asking the host activity to request it, first showing an explanation dialog
 * when the system says a rationale is due. The pending origin and callback are kept in fields, so
 * onRequestPermissionsResult can answer the page later. The host has to pass its permission
 * results on to that method. One prompt is tracked at a time: a new prompt overwrites the saved
 * origin and callback.
 */
package com.selvarex.apliyiz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NDWebChromeClient extends WebChromeClient {

    Activity activity;
    /**
     * The activity echoes this code back; onRequestPermissionsResult ignores results with any
     * other code.
     */
    final int REQUEST_CODE_ACCESS_FINE_LOCATION = 51;
    /**
     * Saved from the latest prompt and answered later with invoke(origin, allow, retain).
     */
    GeolocationPermissions.Callback callback;
    String origin;

    NDWebChromeClient(Activity activity){
        this.activity=activity;
    }


    // Grant permissions for Geolocation by website
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.callback = callback;
        this.origin = origin;
        // Already granted goes straight to the final else; otherwise a rationale dialog or a
        // direct system request follows.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Shown after an earlier denial: Allow starts the system request, and Don't allow
                // answers the page with a denial at once.
                builder.setTitle(activity.getResources().getString(R.string.prem_location_title));
                builder.setMessage(origin + " " + activity.getResources().getString(R.string.prem_location_text))
                        .setCancelable(true)
                        .setPositiveButton(activity.getResources().getString(R.string.prem_location_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {


                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_ACCESS_FINE_LOCATION);

                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.prem_location_dont_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Uses the saved fields; with retain false the denial is not
                                // remembered, so the page can ask again.
                                NDWebChromeClient.this.callback.invoke(NDWebChromeClient.this.origin, false, false);

                            }
                        });
                builder.show();


            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ACCESS_FINE_LOCATION);


            }
        } else {
            // Permission already held: allow and retain, so WebView remembers the grant for this
            // origin.
            callback.invoke(origin, true, true);

        }
    }


    @Override
    public void onPermissionRequest(PermissionRequest request) {
    }

    // Triggered when Permissions asked
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request is handled; other codes fall through with no answer.
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // callback is null when no prompt has arrived yet, so nothing is invoked.
                    if (callback != null) {
                        callback.invoke(origin, true, true);
                    }
                } else {
                    // permission denied
                    if (callback != null) {
                        // A denial is not retained, so a later prompt goes through this whole flow
                        // again.
                        callback.invoke(origin, false, false);
                    }

                }
            }
        }

    }
}
