// Stand-in for the Baidu map SDK's BaiduMapOptions: a type only.
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
}
