package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent location SDK (there is no device here). It reports one place, read
 * from the system property "tencent.location" as "province city district [town]" (default
 * 陕西省 西安市 雁塔区), to the listener on the main looper after the request, never inside it.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final String[] place = (System.getProperty("tencent.location", "陕西省 西安市 雁塔区") + " ").split(" ", 4);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new TencentLocation() {
                    public String getProvince() {
                        return place[0];
                    }

                    public String getCity() {
                        return place.length > 1 ? place[1] : "";
                    }

                    public String getDistrict() {
                        return place.length > 2 ? place[2] : "";
                    }

                    public String getTown() {
                        return place.length > 3 ? place[3].trim() : "";
                    }
                }, 0, "");
            }
        });
        return 0;
    }
}
