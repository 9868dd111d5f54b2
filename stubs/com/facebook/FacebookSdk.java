// Stand-in for the Facebook SDK's FacebookSdk: it logs the calls and starts no service.
package com.facebook;

import android.util.Log;

public class FacebookSdk {
    public static void setAutoInitEnabled(boolean flag) {
        Log.i("FacebookSdk", "setAutoInitEnabled " + flag);
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "fullyInitialize");
    }
}
