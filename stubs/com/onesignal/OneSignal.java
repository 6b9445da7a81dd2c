/*
 * Stand-in for the OneSignal push SDK (3.x), which is not served here in a form this build can
 * use. It keeps the settings that the app's set-up passes and logs that no push service is
 * reachable; it sends and receives nothing.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenDisabled = unsubscribe;
            return this;
        }

        /**
         * In this stub init only logs the kept settings and ignores the context, unlike OneSignal,
         * whose init starts the SDK and registers the device for push.
         */
        public void init() {
            Log.i("OneSignal", "push set up (in focus: " + displayOption + ", unsubscribe when disabled: "
                    + unsubscribeWhenDisabled + "); no push service is reachable");
        }
    }
}
