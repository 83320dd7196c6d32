/*
 * Holds permission names as string constants: the platform camera permission and two permissions
 * named under the app's package.
 */
package com.elvavik.icareall;

public final class Manifest
{
    public static final class permission
    {
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String MAPS_RECEIVE = "com.elvavik.icareall.permission.MAPS_RECEIVE";
        public static final String MIPUSH_RECEIVE = "com.elvavik.icareall.permission.MIPUSH_RECEIVE";
    }

}
