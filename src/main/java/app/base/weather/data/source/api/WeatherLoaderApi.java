package app.base.weather.data.source.api;

import com.prisario.weather.entity.City;

/**
 * One weather source: it fills a City with that source's weather and announces the result, tagged
 * with the requester's tag.
 */
public interface WeatherLoaderApi {

    void prepare();

    void requestWeather(String tag, City city, boolean force);
}
