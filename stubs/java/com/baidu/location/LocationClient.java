// Stand-in for the Baidu location SDK's LocationClient: reports a fixed position (system property "stub.location" = "lat,lng", else central Shanghai) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) {
                return;
            }
            // The fix is read from this system property, not from GPS or the network as in the
            // real SDK; a value without a comma throws.
            String[] at = System.getProperty("stub.location", "31.2304,121.4737").split(",");
            BDLocation fix = new BDLocation(Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()));
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(fix);
            }
        });
    }
}
