/*
 * Upgrade step for stored versions below 150: calls CacheStore.saveCache with 0L under the
 * air-quality key for every saved city. Any exception ends the loop and is only printed, so later
 * steps still run.
 */
package app.upgrade;

import com.prisario.weather.entity.City;

import app.city.manager.CityManager;
import app.city.repository.cache.CacheStore;
import app.base.weather.data.source.provider.BaseProvider;

import java.util.List;

public class AqiCacheUpgrade extends UpgradeBase {

    @Override
    public void execute() {
        super.execute();
        try {
            if (needsUpgrade(150)) {
                List<City> cities = CityManager.getInstance().getCities();
                if (cities != null) {
                    for (City city : cities) {
                        CacheStore.getInstance().saveCache(BaseProvider.KEY_AIR_QUALITY, city, 0L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
