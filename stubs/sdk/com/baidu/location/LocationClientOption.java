/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** Use both the network and the GPS provider. */
        Hight_Accuracy
    }

    private boolean mIsNeedAddress;

    /**
     * Hight_Accuracy is the only mode, and the client always uses both providers, so there is
     * nothing to keep.
     */
    public void setLocationMode(LocationMode mode) {
    }

    /**
     * Not kept: coordinates are always reported as Android's LocationManager gives them (WGS84),
     * with no conversion to another coordinate system.
     */
    public void setCoorType(String coorType) {
    }

    /**
     * Whether each result should carry its city (looked up with android.location.Geocoder).
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return mIsNeedAddress;
    }
}
