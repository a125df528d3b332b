package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent map SDK (a renderer): it draws nothing and keeps what it is told
 * (traffic layer, centre, zoom, markers) so that it can be read back.
 */
public class TencentMap {
    private boolean trafficEnabled;
    private LatLng center;
    private int zoom;
    private final List<Marker> markers = new ArrayList<>();

    public void setTrafficEnabled(boolean trafficEnabled) {
        this.trafficEnabled = trafficEnabled;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }

    public List<Marker> getMarkers() {
        return markers;
    }
}
