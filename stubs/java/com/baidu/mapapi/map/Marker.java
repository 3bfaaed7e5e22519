// Stand-in for the Baidu map SDK's Marker: a type only.
package com.baidu.mapapi.map;

public final class Marker {
}
