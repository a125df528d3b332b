package com.tencent.mapsdk.raster.model;

/**
 * Stand-in for the Tencent map SDK: a marker's icon (the stand-in draws none).
 */
public class BitmapDescriptor {
}
