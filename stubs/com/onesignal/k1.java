package com.onesignal;

import android.content.Context;

// Stand-in for OneSignal push notifications (push service, not available here): l(context) starts the
// init builder (p) and its a() (init) does nothing; b0 is the in-focus display option.
public final class k1 {
    private k1() {
    }

    public enum b0 {
        Notification
    }

    public static p l(Context context) {
        return new p();
    }

    public static final class p {
        p() {
        }

        public p a(b0 displayOption) {
            return this;
        }

        public p a(boolean unsubscribeWhenNotificationsAreDisabled) {
            return this;
        }

        public void a() {
        }
    }
}
