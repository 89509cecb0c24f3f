package com.onesignal;

import android.content.Context;

// Stand-in for OneSignal push notifications (push service, not available here): startInit(context)
// starts the init builder and its init() does nothing.
public final class OneSignal {
    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        /**
         * Does nothing here; OneSignal's init registers the device for push.
         */
        public void init() {
        }
    }
}
