// Stand-in for the mobile ads SDK (not the real library): ads are not served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // This only logs, whereas the real call starts the ads SDK.
        Log.i("MobileAds", "stand-in initialized for " + appId);
    }
}
