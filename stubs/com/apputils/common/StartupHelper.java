// Plain stand-in for the app utilities library's startup helper (not the real library): nothing in
// the app reads what it does, so it only logs the start.
package com.apputils.common;

import android.content.Context;
import android.util.Log;

public class StartupHelper {
    private final Context context;

    public StartupHelper(Context context) {
        this.context = context;
    }

    public void start() {
        Log.i("StartupHelper", "started " + context.getPackageName());
    }
}
