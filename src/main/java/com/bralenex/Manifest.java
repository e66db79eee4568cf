/*
 * Holds the constant name of the app's MIPUSH_RECEIVE permission.
 */
package com.bralenex;


public final class Manifest {
    public static final class permission {
         public static final String MIPUSH_RECEIVE="com.bralenex.permission.MIPUSH_RECEIVE";
    }
}
