package app.common.weather.module.notice;

import com.prisario.weather.entity.City;

/**
 * What the alert pop-up is about: the city whose newest alert it shows.
 */
public class AlertDetail {
    private City city;

    private AlertDetail(City city) {
        this.city = city;
    }

    public static AlertDetail create(City city) {
        return new AlertDetail(city);
    }

    public void setCity(City city) {
        this.city = city;
    }
}
