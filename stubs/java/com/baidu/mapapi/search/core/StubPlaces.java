// Stand-in only (no such class in the Baidu SDK): the places the geocoder and POI search answer from, read from /stubdata/places.json.
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StubPlaces {
    private static JSONArray places;

    /** A fresh list of all places, in file order. */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            try (InputStream in = StubPlaces.class.getResourceAsStream("/stubdata/places.json")) {
                places = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        List<PoiInfo> list = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            JSONObject o = places.getJSONObject(i);
            PoiInfo p = new PoiInfo();
            p.name = o.getString("name");
            p.address = o.getString("address");
            p.location = new LatLng(o.getDoubleValue("lat"), o.getDoubleValue("lng"));
            list.add(p);
        }
        return list;
    }
}
