// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout holding zoom buttons and one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only zoom buttons are added and no map is drawn, unlike the real view.
        addView(new ZoomControls(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        map.frame();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        map.touch(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }
}
