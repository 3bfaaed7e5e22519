// Stand-in for xUtils' BitmapUtils: hands on to the app's own loader, which reads an http URL or file path off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;
import com.torretro.dazhongwl.utils.SetPicture;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    public void display(ImageView view, String uri) {
        SetPicture.setPicture(uri, view);
    }
}
