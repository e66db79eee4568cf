/*
 * Stand-in for the Baidu location SDK's LocationClient, built on Android's LocationManager.
 * start() takes the newest last known position of the network and GPS providers or, when there
 * is none, asks the first enabled of them for a single update. The result goes to every
 * registered BDLocationListener on the main thread, as a BDLocation; when no position can be had
 * (no provider enabled, no permission) listeners get a BDLocation of type TypeNone.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER
    };

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    /** The single update asked for by start(), until it arrives or stop() cancels it. */
    private LocationListener mPendingUpdate;

    public LocationClient(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mStarted = true;
        if (mPendingUpdate != null) {
            return;
        }
        try {
            Location last = newestLastKnownLocation();
            if (last != null) {
                deliver(last);
                return;
            }
            String provider = firstEnabledProvider();
            if (provider == null) {
                deliverNone();
                return;
            }
            mPendingUpdate = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mPendingUpdate = null;
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mLocationManager.requestSingleUpdate(provider, mPendingUpdate, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission.
            mPendingUpdate = null;
            deliverNone();
        }
    }

    /**
     * Cancels a pending update; results not yet handed to the listeners are dropped.
     */
    public void stop() {
        mStarted = false;
        if (mPendingUpdate != null) {
            mLocationManager.removeUpdates(mPendingUpdate);
            mPendingUpdate = null;
        }
    }

    private Location newestLastKnownLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (!mLocationManager.isProviderEnabled(provider)) {
                continue;
            }
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private String firstEnabledProvider() {
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }

    private void deliverNone() {
        post(new BDLocation(BDLocation.TypeNone, 0, 0, null));
    }

    /**
     * Turns a fix into a BDLocation. The Geocoder lookup blocks on I/O, so when an address is
     * wanted it runs on a worker thread.
     */
    private void deliver(final Location location) {
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!mOption.isNeedAddress()) {
            post(new BDLocation(type, location.getLatitude(), location.getLongitude(), null));
            return;
        }
        new Thread("LocationClient-geocoder") {
            @Override
            public void run() {
                post(new BDLocation(type, location.getLatitude(), location.getLongitude(),
                        findCity(location)));
            }
        }.start();
    }

    private String findCity(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getLocality();
        } catch (IOException e) {
            // No geocoding service reachable.
            return null;
        }
    }

    /**
     * Hands the result to the listeners on the main thread, unless stop() came first.
     */
    private void post(final BDLocation result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                // A listener may unregister itself or stop the client while being called.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
