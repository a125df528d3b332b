package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK: the request's level and interval.
 */
public class TencentLocationRequest {
    private int requestLevel;
    private long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
