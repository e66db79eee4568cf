/*
 * Stand-in for the Baidu location SDK's BDLocation: one result of a LocationClient. It holds a
 * position from Android's LocationManager, the kind of fix (or TypeNone when no position could be
 * had) and the city found by android.location.Geocoder, if any.
 */
package com.baidu.location;

public class BDLocation {

    /** No position could be obtained: no provider enabled, no permission, or no fix. */
    public static final int TypeNone = 0;
    /** A fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** A fix from the network (cell / Wi-Fi) provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int mLocType;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCity;

    BDLocation(int locType, double latitude, double longitude, String city) {
        mLocType = locType;
        mLatitude = latitude;
        mLongitude = longitude;
        mCity = city;
    }

    public int getLocType() {
        return mLocType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * The city of the position, or null when no address was asked for or the Geocoder found
     * none.
     */
    public String getCity() {
        return mCity;
    }
}
