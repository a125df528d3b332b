package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK: gives the default marker icon.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
