// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, location and status; frames, touches and snapshots come back on the main thread.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

public class BaiduMap {
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private OnMapDrawFrameCallback frameCallback;
    private OnMapTouchListener touchListener;
    MyLocationConfiguration locationConfig;
    MyLocationData locationData;
    boolean myLocationEnabled;
    LatLng center = new LatLng(31.2304, 121.4737);
    float zoom = 12;

    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        locationConfig = config;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    /** Stand-in only, for tests: the overlays (markers) added since the last clear(). */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        frameCallback = callback;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        frame();
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        // The snapshot is a blank bitmap the size of the view (at least 1×1), not the drawn map as
        // in the real SDK.
        main.post(() -> callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    // Reports one frame; the visible area is a square around the centre that halves with each zoom level.
    void frame() {
        main.post(() -> {
            OnMapDrawFrameCallback callback = frameCallback;
            if (callback == null) {
                return;
            }
            // The bounds ignore the view's size, unlike the real map; at zoom 12 the square spans
            // ±0.044 degrees around the centre.
            double half = 180 / Math.pow(2, zoom);
            LatLngBounds bound = new LatLngBounds.Builder()
                    .include(new LatLng(center.latitude - half, center.longitude - half))
                    .include(new LatLng(center.latitude + half, center.longitude + half)).build();
            // The GL argument is null here, unlike the real SDK, which passes its render context.
            callback.onMapDrawFrame(null, new MapStatus(bound));
        });
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }
}
