package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: the stand-in loads no library of its own, so the option
 * changes nothing.
 */
public class TencentLocationManagerOptions {

    public static void setLoadLibraryEnabled(boolean enabled) {
    }
}
