/*
 * Receives package-added broadcasts. It compares the new package with the name saved under
 * "appPackageNameFromFCM" and, on a match, logs a Firebase select_content event marked
 * "installed". It then deletes the saved name, so that app is logged once.
 */
package com.renmemex.cutpaste.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.apputils.common.Constants;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Told of each added package. When it is the app a promotion pointed at, the install is logged and
 * the stored name removed.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // For data such as "package:com.example.app", the scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // Calling equals on the incoming name means an absent stored value is simply a mismatch.
        if (packageName.equals(sharedPreferences.getString("appPackageNameFromFCM", null))) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, packageName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            // Removing the name stops a reinstall from being logged again; apply writes it in the
            // background.
            sharedPreferences.edit().remove("appPackageNameFromFCM").apply();
        }
    }
}
