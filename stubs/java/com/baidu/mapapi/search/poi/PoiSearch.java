// Stand-in for the Baidu search SDK's PoiSearch: keyword search over the stand-in places, answered on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.StubPlaces;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    // Releases the search; no answer comes after it.
    public void destroy() {
        listener = null;
    }

    // Answers with the places whose name or address contains the keyword (the city is ignored), or a null list.
    public void searchInCity(PoiCitySearchOption option) {
        final String keyword = option.keyword == null ? "" : option.keyword;
        new Handler(Looper.getMainLooper()).post(() -> {
            List<PoiInfo> found = new ArrayList<>();
            for (PoiInfo p : StubPlaces.all()) {
                if (p.name.contains(keyword) || p.address.contains(keyword)) {
                    found.add(p);
                }
            }
            if (listener != null) {
                listener.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
            }
        });
    }
}
