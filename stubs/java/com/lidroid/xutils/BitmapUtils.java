// Stand-in for xUtils' BitmapUtils: loads an image (http URL or file path) on a worker thread and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String uri) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                if (uri.startsWith("http")) {
                    HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
                    try (InputStream in = c.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        c.disconnect();
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(uri);
                }
            } catch (Exception e) {
                Log.w("BitmapUtils", "cannot load " + uri, e);
            }
            final Bitmap b = bitmap;
            if (b != null) {
                main.post(() -> view.setImageBitmap(b));
            }
        }).start();
    }
}
