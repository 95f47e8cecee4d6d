/*
 * Singleton holding the saved cities in one in-memory list that mirrors the database and is
 * registered with the weather repository. The list is filled once from the database and then kept
 * in sync by addCity, removeCity and updateOrAddCity, which post refresh events with the affected
 * index. When the first entry is the location city it stays first, and new cities go right after
 * it. The selected city is found lazily from a stored index that is clamped to the list. It also
 * offers forecast lookups for the current hour and day, top cities read from an asset file, and
 * list reordering helpers.
 */
package app.city.manager;

import android.content.res.AssetManager;
import android.text.TextUtils;

import app.core.event.EventBus;
import app.common.locale.LanguageManager;
import app.core.weather.module.data.WeatherRepository;
import app.common.weather.module.data.parser.accu.TopCityParser;
import app.common.weather.module.data.remote.accu.AccuWeatherService;
import app.city.db.CityDao;
import app.common.weather.main.event.CitiesRefreshEvent;
import app.common.weather.main.event.CityRefreshEvent2;
import app.weather.pager.CurrentCityPager;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.Indices;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;
import com.lb.library.executor.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 集中管理持久化的城市列表、选中状态及相关查询的单例。
 */
public class CityManager {
    private static volatile CityManager instance;
    /**
     * The same list object is returned by getCities, so callers see and share every change;
     * positions in it are the indexes carried by refresh events.
     */
    private final List<City> cities = new ArrayList<>();
    /**
     * Filled once by getTopCities; callers only get copies.
     */
    private final List<City> cachedTopCities = new ArrayList<>();
    /**
     * Cleared by setSelectedIndex and found again by getCurrentCity.
     */
    private City currentCity;
    private CurrentWeather currentWeather;
    /**
     * Read from preferences once; it may be out of range and is clamped only when a city is
     * picked.
     */
    private int selectedIndex;

    private CityManager() {
        selectedIndex = WeatherPreferences.getInstance().getMainIndex();
    }

    /**
     * 获取共享的 CityManager 实例，惰性创建并确保线程安全。
     */
    public static CityManager getInstance() {
        if (instance == null) {
            synchronized (CityManager.class) {
                if (null == instance) {
                    instance = new CityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 必要时按当前语言更新已保存城市的信息。
     */
    private void refreshCityInfo() {
        if (ListUtils.getSize(cities) >= 1) {
            // The second saved city is checked if there is one, otherwise the first; the check is
            // skipped and the method returns only when the repository's copy has time zone data
            // and the same localized name, and in every other case (different name, no time zone,
            // no repository copy) each city's info is requested again in the current language.
            City other = ListUtils.getSize(cities) >= 2 ? cities.get(1) : cities.get(0);
            City remote = WeatherRepository.getInstance().findCity(other.getCityKey());
            if (remote != null) {
                // An offset of -100 is treated as missing time zone data.
                if (!TextUtils.isEmpty(remote.getTimeZoneName()) && remote.getTimeOffset() != -100) {
                    if (other.getLocalizedCityName().equals(remote.getLocalizedCityName())) {
                        LogUtil.log("WanKaiLog", "城市名一样 不更新城市信息");
                        return;
                    }
                } else {
                    LogUtil.log("WanKaiLog", "城市时区信息为空");
                }
            }
            for (City city : cities) {
                WeatherRepository.getInstance().requestCityInfo(city, false,
                        LanguageManager.getLocale().getLanguage());
            }
        }
    }

    /**
     * 将城市加入缓存与持久层，并广播更新。
     */
    public void addCity(City city) {
        if (containsCity(city)) {
            return;
        }
        // A lone default entry is dropped, so the first real city replaces it.
        if (cities.size() == 1 && cities.get(0).isDefault()) {
            cities.clear();
        }
        // Example: with [Location, A], adding B gives [Location, B, A]; with [A] it gives [B, A].
        if (cities.size() == 0) {
            cities.add(city);
        } else if (cities.get(0).isLocation()) {
            cities.add(1, city);
        } else {
            cities.add(0, city);
        }
        WeatherRepository.getInstance().addCity(CurrentCityPager.TAG, city);
        // The whole list is written, not just the new city.
        CityDao.getInstance().insertAll(cities);
        EventBus.getInstance().post(new CitiesRefreshEvent(indexOfCity(city)));
    }

    /**
     * 判断城市是否已存在于本地列表中。
     */
    public boolean containsCity(City city) {
        for (City c : cities) {
            if (c.equals(city)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除指定城市，必要时重置每日推送设置并广播刷新事件。
     */
    public void removeCity(City city) {
        if (city == null) {
            return;
        }
        String lastDailyPushCity = WeatherPreferences.getInstance().getDailyPushCityKey();
        // The daily push setting is reset when its city is removed, or when its key is empty and
        // the location city is removed; the stored key must not be null, as equals is called on it
        // directly.
        if (lastDailyPushCity.equals(city.getCityKey())
                || (
                TextUtils.isEmpty(lastDailyPushCity)
                        && city.isLocation())
        ) {
            WeatherPreferences.getInstance().setDailyPushHours(-1);
            WeatherPreferences.getInstance().setDailyPushMinutes(-1);
            WeatherPreferences.getInstance().setDailyPushCityKey("");
        }
        // The index is taken before removal, so the event reports the old position, or -1 if the
        // city was not in the list.
        int index = cities.indexOf(city);
        cities.remove(city);
        WeatherRepository.getInstance().removeCity(CurrentCityPager.TAG, city);
        // The closed-alert time for this key is reset to 0.
        WeatherPreferences.getInstance().setLastCloseAlert(city.getCityKey(), 0L);
        CityDao.getInstance().deleteCity(city);
        EventBus.getInstance().post(CityRefreshEvent2.create(index));
    }

    /**
     * 根据城市键在已保存城市中查找具体城市。
     */
    public City findCity(String cityKey) {
        if (TextUtils.isEmpty(cityKey)) {
            return null;
        }
        for (City city : cities) {
            if (cityKey.equals(city.getCityKey())) {
                return city;
            }
        }
        return null;
    }

    /**
     * 返回当前已保存的城市列表。
     */
    public List<City> getCities() {
        return cities;
    }

    /**
     * 返回接近当前小时的逐小时预报的索引。
     */
    public int getCurrentHourIndex(City city) {
        // Keeps the last entry that is in the past and less than an hour old, else 0; with now
        // 10:30 and entries 09:00, 10:00 and 11:00, 09:00 is 1.5 h back, 10:00 is 0.5 h back and
        // 11:00 is in the future, so the result is 1.
        int currentHourIndex = 0;
        if (city.getM24HoursWeather() != null) {
            long utc = System.currentTimeMillis();
            for (int i = 0; i < city.getM24HoursWeather().size(); i++) {
                long hourUtc = city.getM24HoursWeather().get(i).getDate();
                if (utc > hourUtc) {
                    // 3.6E06 ms is one hour.
                    float hoursGap = (utc - hourUtc) / 3.6E06F;
                    if (hoursGap < 1) {
                        currentHourIndex = i;
                    }
                }
            }
        }
        return currentHourIndex;
    }

    /**
     * 返回当前小时索引对应的逐小时天气记录。
     */
    public OneHoursWeather getCurrentHourWeather(City city) {
        int hourIndex = getCurrentHourIndex(city);
        // The index is 0 when nothing matched, so this returns null only for a null or empty
        // hourly list.
        if (city.getM24HoursWeather() != null && city.getM24HoursWeather().size() > hourIndex) {
            return city.getM24HoursWeather().get(hourIndex);
        }
        return null;
    }

    /**
     * 获取当前选中城市的最近一次天气缓存。
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    /**
     * 返回用户最近选中的城市，如尚未选择任何城市则返回 null。
     */
    public City getCurrentCity() {
        // A default placeholder counts as no selection, so the list is loaded and a city is picked
        // again.
        if (currentCity == null || currentCity.isDefault()) {
            loadCities();
            int maxIndex = ListUtils.getSize(cities);
            if (maxIndex == 0) {
                return null;
            }
            // Example: a stored index of 5 with 3 cities gives 2; a negative index gives 0.
            selectedIndex = Math.max(0, Math.min(maxIndex - 1, selectedIndex));
            currentCity = cities.get(selectedIndex);
        }
        return currentCity;
    }

    /**
     * 返回热门城市列表，首次调用时从资源文件加载。
     */
    public List<City> getTopCities() {
        if (ListUtils.getSize(cachedTopCities) == 0) {
            cachedTopCities.addAll(loadTopCitiesFromAsset());
        }
        // A copy: the city screen and the main screen's last page each sort theirs in place.
        return new ArrayList<>(cachedTopCities);
    }

    /**
     * 返回城市在已保存城市列表中的索引。
     */
    public int indexOfCity(City city) {
        return cities.indexOf(city);
    }

    /**
     * 返回城市当天的日预报。
     */
    public OneDayWeather getTodayWeather(City city) {
        // The city's 10-day forecast is searched.
        return findDayWeather(city, city.getM10DayWeather());
    }

    /**
     * 在特定集合中定位与给定城市当天匹配的日级预报，找不到时返回第一条。
     */
    public OneDayWeather findDayWeather(City current, List<OneDayWeather> weather) {
        if (weather == null) {
            return null;
        }
        for (OneDayWeather weatherDay : weather) {
            // The first entry on the same day for this city wins; with no match the first entry is
            // returned, and a null or empty list gives null.
            if (DateUtils.isSameDay(weatherDay.getDate(), current)) {
                return weatherDay;
            }
        }
        return weather.size() == 0 ? null : weather.get(0);
    }

    /**
     * 当本地持久化了有效的城市条目时返回 true。
     */
    public boolean hasCities() {
        // The first city must also have a non-empty key.
        return cities.size() > 0
                && !TextUtils.isEmpty(cities.get(0).getCityKey());
    }

    /**
     * 从数据库加载已保存城市并同步缓存。
     */
    public void loadCities() {
        // Reads the database only while the list is empty; later calls do nothing, so database
        // changes made elsewhere are not read again.
        if (ListUtils.getSize(cities) == 0) {
            List<City> queriedCities = CityDao.getInstance().queryAll();
            cities.addAll(queriedCities);
            WeatherRepository.getInstance().cacheCities(CurrentCityPager.TAG, cities);
            refreshCityInfo();
        }
    }

    /**
     * 根据天气编码与降水概率判断是否为恶劣天气。
     */
    public boolean isSevereWeather(int weatherCode, int precipitationProbability) {
        // A precipitation chance of 50% or more counts as severe on its own.
        return precipitationProbability >= 50
                || weatherCode >= 12 && weatherCode <= 18
                || weatherCode == 29
                || weatherCode >= 39 && weatherCode <= 42;
    }

    /**
     * 解析打包的 AccuWeather 文件以加载热门城市候选项。
     */
    public List<City> loadTopCitiesFromAsset() {
        // Without the service key, the asset is not read and the result is empty.
        if (TextUtils.isEmpty(AccuWeatherService.API_KEY_1)) {
            return new ArrayList<>();
        }
        try {
            StringBuilder stringBuilder = new StringBuilder();
            AssetManager assetManager = AppContextHolder.getInstance().getApplication().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("AccuTopCity.txt")));
            String line;
            // readLine drops line breaks, so the parser gets all lines joined with no separator.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
            return TopCityParser.parse(stringBuilder.toString());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * 保存当前天气。
     */
    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    /**
     * 设置选中的城市索引并清除当前城市缓存。
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Nulling the city makes the next getCurrentCity pick it again from the new index.
        currentCity = null;
    }

    /**
     * 将与设备区域匹配的城市移动到列表开头。
     */
    public List<City> sortByCountry(List<City> cityList) {
        String country = Locale.getDefault().getCountry();
        List<City> sameLocationCity = new ArrayList<>();
        for (City otherCity : cityList) {
            // The device locale's country code is compared with each city's country id, ignoring
            // case.
            if (country.equalsIgnoreCase(otherCity.getCountryId())) {
                sameLocationCity.add(otherCity);
            }
        }
        // Matching cities move to the front in their original order; the list passed in is changed
        // in place and also returned.
        if (!cityList.isEmpty() && !sameLocationCity.isEmpty()) {
            cityList.removeAll(sameLocationCity);
            cityList.addAll(0, sameLocationCity);
        }
        return cityList;
    }

    /**
     * 将特定的指数值移动到有序列表中的固定位置。
     */
    public void reorderIndices(List<Indices> indices) {
        if (indices.size() >= 40) {
            // Entries are removed from the highest index down, so each removal leaves the lower
            // indices valid.
            Indices lastIndicators = indices.remove(39);
            Indices forecastIndicators = indices.remove(25);
            String forecastIndexName = forecastIndicators.getName();
            // The word "Forecast" is taken out of that entry's name.
            if (forecastIndexName.contains("Forecast")) {
                forecastIndicators.setName(forecastIndexName.replace("Forecast", ""));
            }
            Indices yIndexes = indices.remove(2);
            Indices xIndexes = indices.remove(1);
            // Traced through all the inserts: the old entry 39 ends at 1, old 25 at 2, old 1 at 16
            // and old 2 at 17.
            indices.add(14, xIndexes);
            indices.add(15, yIndexes);
            indices.add(1, lastIndicators);
            indices.add(2, forecastIndicators);
        }
    }

    /**
     * 更新已存在的同一城市信息，否则添加该城市。
     */
    public void updateOrAddCity(City city) {
        for (City locationCity : cities) {
            // The stored entry is updated in place, so other holders of that object see the
            // change; the database write runs on a pool thread and no refresh event is posted.
            if (WeatherUtils.isSameCity(city, locationCity)) {
                LogUtil.log("WanKaiLog", "更新城市信息");
                WeatherUtils.copyCityInfo(locationCity, city, false);
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        CityDao.getInstance().updateCity(locationCity);
                    }
                });
                return;
            }
        }
        // With no matching city, addCity adds it, and addCity itself skips a city that is already
        // equal to a stored one.
        addCity(city);
    }
}
