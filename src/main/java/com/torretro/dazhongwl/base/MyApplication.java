/*
 * Application subclass that holds three app-wide data sets through plain getters and setters: a
 * fastjson JSONArray of dictionary values, a list of car-type JSON objects, and a list of nested
 * string maps. Nothing initialises them, so each getter returns null until its setter has run.
 */
package com.torretro.dazhongwl.base;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	private JSONArray dictValues;
	private List<JSONObject> carTypes;
	private List<Map<String, HashMap<String, String>>> list;

	public List<Map<String, HashMap<String, String>>> getList() {
		return list;
	}

	public void setList(List<Map<String, HashMap<String, String>>> list) {
		this.list = list;
	}

	public List<JSONObject> getCarTypes() {
		return carTypes;
	}

	public void setCarTypes(List<JSONObject> carTypes) {
		this.carTypes = carTypes;
	}

	public JSONArray getDictValues() {
		return dictValues;
	}

	public void setDictValues(JSONArray dictValues) {
		this.dictValues = dictValues;
	}
	
	
}
