package app.common.weather.module.data.parser.accu;

import com.prisario.weather.entity.City;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads AccuWeather locations (the asset AccuTopCity.txt, and the answers of the city search,
 * position search and location requests) into cities: key, names in the request language and in
 * English, country, region, position and time zone.
 */
public class TopCityParser {

    private TopCityParser() {
    }

    /** The cities of a JSON array of locations; an empty list when the text can't be read. */
    public static List<City> parse(String json) {
        List<City> cities = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject location = array.optJSONObject(i);
                if (location != null && location.has("Key")) {
                    cities.add(parseCity(location));
                }
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return cities;
    }

    /** The city of one location object. */
    public static City parseCity(JSONObject location) throws JSONException {
        City city = new City();
        city.setCityKey(location.getString("Key"));
        city.setLocalizedCityName(location.optString("LocalizedName"));
        city.setEnCityName(location.optString("EnglishName"));
        JSONObject parent = location.optJSONObject("ParentCity");
        if (parent != null) {
            city.setLocalParentCityName(parent.optString("LocalizedName"));
            city.setEnParentCityName(parent.optString("EnglishName"));
        }
        JSONObject area = location.optJSONObject("AdministrativeArea");
        if (area != null) {
            city.setLocalizedAreaName(area.optString("LocalizedName"));
            city.setEnAreaName(area.optString("EnglishName"));
        }
        JSONObject country = location.optJSONObject("Country");
        if (country != null) {
            city.setLocalizedCountryName(country.optString("LocalizedName"));
            city.setEnCountryName(country.optString("EnglishName"));
            city.setCountryId(country.optString("ID"));
        }
        JSONObject region = location.optJSONObject("Region");
        if (region != null) {
            city.setLocalizedRegionName(region.optString("LocalizedName"));
            city.setEnRegionName(region.optString("EnglishName"));
        }
        JSONObject position = location.optJSONObject("GeoPosition");
        if (position != null) {
            city.setLatitude(position.optDouble("Latitude", 0));
            city.setLongitude(position.optDouble("Longitude", 0));
        }
        JSONObject timeZone = location.optJSONObject("TimeZone");
        if (timeZone != null) {
            city.setTimeZoneName(timeZone.optString("Name"));
            city.setTimeOffset((float) timeZone.optDouble("GmtOffset", City.UNKNOWN_TIME_OFFSET));
        }
        return city;
    }
}
