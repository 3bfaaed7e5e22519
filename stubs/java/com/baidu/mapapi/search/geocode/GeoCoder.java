// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding over the stand-in places, answered on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;
import com.baidu.mapapi.utils.DistanceUtil;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    // Releases the search; no answer comes after it.
    public void destroy() {
        listener = null;
    }

    // Answers with the nearest place's address and all places, nearest first.
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng at = option.location;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<PoiInfo> pois = StubPlaces.all();
            pois.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(at, p.location)));
            String address = pois.isEmpty() ? "" : pois.get(0).address;
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, at, pois));
            }
        });
    }
}
