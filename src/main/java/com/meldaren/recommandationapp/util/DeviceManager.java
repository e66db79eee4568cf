/*
 * Lazily creates one shared DeviceManagerImpl under a class lock; later calls return it and ignore
 * their context.
 */
package com.meldaren.recommandationapp.util;

import android.content.Context;

/**
 * 工具类，提供设备信息
 * 
 */
public abstract class DeviceManager implements IDevice {
    private static DeviceManagerImpl instance = null;

    public static final synchronized DeviceManager getInstance(Context context) {
        if (null == instance) {
            instance = new DeviceManagerImpl(context);
        }
        return instance;
    }
}
