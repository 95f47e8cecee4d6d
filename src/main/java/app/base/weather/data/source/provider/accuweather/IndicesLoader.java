package app.base.weather.data.source.provider.accuweather;

import android.text.TextUtils;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.Indices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.city.manager.CityManager;
import app.common.weather.module.data.remote.accu.AccuWeatherService;
import app.weather.client.core.api.indices.config.IndicesSource;

/**
 * Today's lifestyle indices of a city from AccuWeather's indices API (for every weather source:
 * the city keys are AccuWeather keys), in the display order CityManager.reorderIndices gives.
 */
public class IndicesLoader {

    private IndicesLoader() {
    }

    /** The city's indices; an empty list when no indices key is set. */
    public static List<Indices> load(City city, String language) throws IOException, JSONException {
        List<Indices> indices = new ArrayList<>();
        String key = TextUtils.isEmpty(IndicesSource.key) ? System.getProperty("accuweather.key", "") : IndicesSource.key;
        if (TextUtils.isEmpty(key)) {
            return indices;
        }
        JSONArray array = new JSONArray(AccuWeatherService.getIndices(city.getCityKey(), language, key));
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Indices entry = new Indices();
            entry.setId(item.optInt("ID"));
            entry.setName(item.optString("Name"));
            entry.setCategory(item.optString("Category"));
            entry.setValue(item.optDouble("Value"));
            indices.add(entry);
        }
        CityManager.getInstance().reorderIndices(indices);
        return indices;
    }
}
