// Stand-in for the exit-ad helper library (not the real library): it checks the network for real
// and places a placeholder ad.
package com.adhelper.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdHelper {
    private final Context context;

    public AdHelper(Context context, String adUnitId) {
        this.context = context;
    }

    public boolean isInternetOn() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showAd(LinearLayout container) {
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        container.removeAllViews();
        container.addView(ad);
    }
}
