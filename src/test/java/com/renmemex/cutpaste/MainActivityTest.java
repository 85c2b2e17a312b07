package com.renmemex.cutpaste;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsTheMainScreen() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renmemex.cutpaste.com.squareup.picasso");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).create().start().postCreate(null).resume();
        MainActivity a = c.get();
        assertEquals(View.VISIBLE, a.adLoadingLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, a.adLoadingLayout.getVisibility());
        assertEquals(View.VISIBLE, a.popupButton.getVisibility());
    }
}
