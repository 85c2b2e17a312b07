// Stand-in for the image-picker library (not the real library), under the name the app calls. h()
// opens the device's image picker; c(Intent) copies the picked content into the app's own storage
// off the main thread and answers the callback on the main thread.
package c.c.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import c.c.a.a.e.b_2;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class c_2 {
    public static final int PICK_IMAGE_REQUEST = 3111;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private b_2 callback;
    private boolean extras = true;
    private boolean thumbnails = true;

    public c_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether the picked file's extra data is read; kept, as the app turns it off. */
    public void a(boolean extras) {
        this.extras = extras;
    }

    /** Whether thumbnails are made; kept, as the app turns it off. */
    public void b(boolean thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void a(b_2 callback) {
        this.callback = callback;
    }

    public void h() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    public void c(Intent data) {
        final Uri uri = data == null ? null : data.getData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (uri == null) {
                    answerError("No image was picked");
                    return;
                }
                File dir = new File(activity.getFilesDir(), "picked");
                dir.mkdirs();
                File copy = new File(dir, "picked_" + System.currentTimeMillis());
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    answerError("Could not read the picked image: " + e.getMessage());
                    return;
                }
                final ChosenImage image = new ChosenImage(copy.getAbsolutePath());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(Collections.singletonList(image));
                    }
                });
            }
        }).start();
    }

    private void answerError(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }
}
