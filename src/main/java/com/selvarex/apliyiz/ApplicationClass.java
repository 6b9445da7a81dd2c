package com.selvarex.apliyiz;

import android.app.Application;

import com.onesignal.OneSignal;

public class ApplicationClass extends Application {


    @Override
    public void onCreate() {

        super.onCreate();

        // Init OneSignal
        OneSignal.Builder lstnr=OneSignal.startInit(this);
        lstnr.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        lstnr.unsubscribeWhenNotificationsAreDisabled(true);
        lstnr.init();
    }


}
