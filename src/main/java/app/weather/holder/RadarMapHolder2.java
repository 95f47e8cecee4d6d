/*
 * Card that hosts a single radar map view inside its container. bind adds a new radar view when
 * the container lacks one and then passes it the city. A click, when the map can toggle its pane,
 * stores the container and view in static weak references and posts a RadarRefreshEvent. Other
 * code reads these through the static getters and releases them with clearRadarContainer and
 * clearRadarReferences. The weak references do not keep the views alive, so the getters may return
 * null at any time.
 */
package app.weather.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.radar.MsnRadarMapView;

import java.lang.ref.WeakReference;

import weather.local.weather.forecast.channel.R;

import app.core.event.EventBus;
import app.weather.event.RadarRefreshEvent;

public class RadarMapHolder2 extends WeatherCardHolder {

    /**
     * Shared by every instance; holds whichever card was last clicked while its map could toggle
     * its pane.
     */
    private static WeakReference<ViewGroup> radarParentRef;
    private static WeakReference<MsnRadarMapView> radarViewRef;

    private final ViewGroup radarContainer;

    public RadarMapHolder2(View itemView) {
        super(itemView);
        commonTitle.setText(R.string.radar_map);
        radarContainer = itemView.findViewById(R.id.msn_radar_map_parent);
    }

    public static MsnRadarMapView currentRadarMapView() {
        return radarViewRef == null ? null : radarViewRef.get();
    }

    /**
     * A radar view is recognized only as the container's sole child. With more children this
     * returns null, and attachRadarMap would then add another map.
     */
    public static MsnRadarMapView findRadarMapView(ViewGroup vg) {
        if (vg.getChildCount() == 1) {
            View childAt = vg.getChildAt(0);
            if (childAt instanceof MsnRadarMapView) {
                return (MsnRadarMapView) childAt;
            }
        }
        return null;
    }

    public static ViewGroup currentRadarContainer() {
        return radarParentRef == null ? null : radarParentRef.get();
    }

    private void bindRadarMap() {
        final MsnRadarMapView msnRadarMapView = findRadarMapView(radarContainer);
        if (msnRadarMapView != null) {
            msnRadarMapView.updateCity(city);
        }
    }

    /**
     * Removes every child of the last recorded container. That card's next bind re-attaches a
     * fresh radar view.
     */
    public static void clearRadarContainer() {
        ViewGroup viewGroup = currentRadarContainer();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
    }

    public static void attachRadarMap(Context context, ViewGroup vg) {
        if (vg != null && findRadarMapView(vg) == null) {
            vg.addView(new MsnRadarMapView(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Clears the referents but keeps the WeakReference objects, so both getters return null
     * afterwards.
     */
    public static void clearRadarReferences() {
        if (radarParentRef != null) {
            radarParentRef.clear();
        }
        if (radarViewRef != null) {
            radarViewRef.clear();
        }
    }

    public void refreshRadarMap() {
        MsnRadarMapView msnRadarMapView = findRadarMapView(radarContainer);
        // Reloads only when the map cannot toggle its pane. The toggle case is handled by the
        // click path, which posts the refresh event instead.
        if (msnRadarMapView != null && !msnRadarMapView.canTogglePane()) {
            msnRadarMapView.reloadRadar();
        }
    }

    @Override
    public void bind(City city) {
        // super.bind runs first so city is set before bindRadarMap hands it to the map.
        super.bind(city);
        attachRadarMap(itemView.getContext(), radarContainer);
        bindRadarMap();
    }

    @Override
    public void onClick(View v) {
        if (WeatherUtils.isNotTabletDevice()) {
            return;
        }
        final MsnRadarMapView msnRadarMapView = findRadarMapView(radarContainer);
        if (msnRadarMapView == null) {
            return;
        }

        if (msnRadarMapView.canTogglePane()) {
            radarParentRef = new WeakReference<>(radarContainer);
            radarViewRef = new WeakReference<>(msnRadarMapView);

            EventBus.getInstance().post(new RadarRefreshEvent(true));
        }
    }
}
