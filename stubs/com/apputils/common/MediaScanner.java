// Stand-in for the app utilities library (not the real library): asks the system media scanner
// to scan a path again.
package com.apputils.common;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
    public void scanFile(Context context, String path, int sdkVersion) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
