package travel.xian.com.travel.utils;

import travel.xian.com.travel.R;
import travel.xian.com.travel.TravelApplication;

public class Weather {

    /**
     * @param city 城市拼音，如 xian
     * @return 天气服务的地址（设置 weather_url）
     */
    public static String getWeather(String city) {
        return TravelApplication.getInstance().getString(R.string.weather_url) + city;
    }
}
