package com.torretro.dazhongwl.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class ToolUtils {

	/** Great-circle distance in metres between two points given in degrees. */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		return DistanceUtil.getDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
	}
}
