/*
 * Sets up OneSignal push notifications when the app process starts, showing in-focus notifications
 * as system notifications and unsubscribing when notifications are disabled.
 */
package com.selvarex.apliyiz;

import android.app.Application;

import com.onesignal.OneSignal;

public class ApplicationClass extends Application {


    @Override
    public void onCreate() {

        super.onCreate();

        // Init OneSignal
        OneSignal.Builder builder=OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.unsubscribeWhenNotificationsAreDisabled(true);
        builder.init();
    }


}
