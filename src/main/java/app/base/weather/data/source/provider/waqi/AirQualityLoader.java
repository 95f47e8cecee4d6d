package app.base.weather.data.source.provider.waqi;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.AirQualityDaily;
import com.prisario.weather.entity.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base.weather.data.source.provider.BaseProvider;

/**
 * The air quality at a city's position from the World Air Quality Index (WAQI) feed: the AQI, the
 * pollutants (US EPA index values), the station and the daily forecasts of PM2.5, PM10, O3 and
 * UV. The token is the system property waqi.key.
 */
public class AirQualityLoader {
    public static final String SERVICE_URL = "https://api.waqi.info";
    /** The feed's pollutant names, in the order of AirQuality's types 0..5. */
    private static final String[] POLLUTANTS = {"pm25", "pm10", "so2", "no2", "o3", "co"};

    private AirQualityLoader() {
    }

    /** The air quality at the city's position; IOException when the feed can't be had. */
    public static AirQuality load(City city) throws IOException, JSONException {
        String path = String.format(Locale.ENGLISH, "/feed/geo:%.4f;%.4f/", city.getLatitude(), city.getLongitude());
        JSONObject answer = new JSONObject(BaseProvider.request(SERVICE_URL, path, "token", BaseProvider.apiKey("waqi.key")));
        if (!"ok".equals(answer.optString("status"))) {
            throw new IOException("waqi: " + answer.optString("data"));
        }
        JSONObject data = answer.getJSONObject("data");
        AirQuality airQuality = new AirQuality();
        airQuality.setAqi(data.optInt("aqi", -1));
        airQuality.setStation("@" + data.optInt("idx"));
        JSONObject iaqi = data.optJSONObject("iaqi");
        for (int type = 0; iaqi != null && type < POLLUTANTS.length; type++) {
            JSONObject value = iaqi.optJSONObject(POLLUTANTS[type]);
            if (value != null) {
                airQuality.setValueByType(type, (int) Math.round(value.optDouble("v", -1)));
            }
        }
        JSONObject forecast = data.optJSONObject("forecast");
        JSONObject daily = forecast == null ? null : forecast.optJSONObject("daily");
        if (daily != null) {
            airQuality.setPm25Daily(parseDaily(daily.optJSONArray("pm25")));
            airQuality.setPm10Daily(parseDaily(daily.optJSONArray("pm10")));
            airQuality.setO3Daily(parseDaily(daily.optJSONArray("o3")));
            airQuality.setUviDaily(parseDaily(daily.optJSONArray("uvi")));
        }
        airQuality.setLoadSuccessful(true);
        return airQuality;
    }

    private static List<AirQualityDaily> parseDaily(JSONArray array) {
        List<AirQualityDaily> days = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            AirQualityDaily day = new AirQualityDaily();
            day.setDay(item.optString("day"));
            day.setAvg(item.optInt("avg"));
            day.setMax(item.optInt("max"));
            day.setMin(item.optInt("min"));
            days.add(day);
        }
        return days;
    }
}
