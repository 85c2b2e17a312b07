// Stand-in for the app utilities library (not the real library): the names the app reads.
package com.apputils.common;

public class Constants {
    public static final String EXTRA_APP_PACKAGE_NAME = "app_package_name";
    public static final String EXTRA_APP_IMAGE_URL = "app_image_url";
    public static final String PREFS_NAME = "app_prefs";
    public static final String APP_FONT = "fonts/app_font.ttf";
}
