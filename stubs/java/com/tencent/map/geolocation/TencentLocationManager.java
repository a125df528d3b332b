package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Tencent location SDK (there is no device here). It reports one place, read
 * from the system property "tencent.location" as "province city district [town]" (default
 * 陕西省 西安市 雁塔区), to the listener on the main looper after the request, never inside it,
 * unless the listener's updates were removed before then.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Set<TencentLocationListener> listeners = new HashSet<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        final String[] place = (System.getProperty("tencent.location", "陕西省 西安市 雁塔区") + " ").split(" ", 4);
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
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

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}
