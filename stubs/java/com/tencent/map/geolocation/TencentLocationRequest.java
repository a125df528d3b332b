package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: a request. The stand-in reports its one place once, so
 * level and interval change nothing.
 */
public class TencentLocationRequest {

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        return this;
    }
}
