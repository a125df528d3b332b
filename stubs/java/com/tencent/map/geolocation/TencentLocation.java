package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK (a device service, not served by any registry): one
 * reported place.
 */
public interface TencentLocation {
    String getProvince();

    String getCity();

    String getDistrict();

    String getTown();
}
