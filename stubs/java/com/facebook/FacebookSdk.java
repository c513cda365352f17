// Stand-in for the Facebook SDK: the served facebook-core contacts Facebook's servers when it starts; this one does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
