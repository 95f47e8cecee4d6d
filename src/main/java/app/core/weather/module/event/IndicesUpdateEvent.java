package app.core.weather.module.event;

import com.prisario.weather.entity.Indices;

import java.util.List;

/**
 * The life indices of a city were loaded.
 */
public class IndicesUpdateEvent {
    public final List<Indices> indices;

    public IndicesUpdateEvent(List<Indices> indices) {
        this.indices = indices;
    }
}
