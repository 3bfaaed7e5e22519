// Stand-in for the Baidu location SDK's LocationClientOption: the settings are accepted and ignored.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }
}
