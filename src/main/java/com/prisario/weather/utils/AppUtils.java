/*
 * Gathers small app-wide lookups and actions: the menu icon, privacy policy addresses, app name,
 * contact address, fixed defaults, and two handlers that a MainScreenController calls for the
 * radar map and the menu.
 */
package com.prisario.weather.utils;

import android.view.View;

import com.prisario.weather.activity.MsnRadarMapActivity;
import com.lb.library.AppContextHolder;
import com.lb.library.Availability;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;

import weather.local.weather.forecast.channel.R;

public class AppUtils {

    public static int getMenuIcon() {
        return R.drawable.vector_menu;
    }

    public static String getPrivacyUrl() {
        return "https://privacy.example/weather/AppPrivacy.html";
    }

    public static String getPrivacyUrlCn() {
        return "https://privacy.example/weather/AppPrivacy_cn.html";
    }

    /** The app's name as the launcher shows it. */
    public static String getAppName() {
        // Reads the string resource through the context held by AppContextHolder, so that holder
        // must be set before this is called.
        return AppContextHolder.getInstance().getContext().getString(R.string.app_name);
    }

    /** Contact address shown on the privacy policy page; same placeholder domain as its URLs. */
    public static String getContactEmail() {
        return "contact@privacy.example";
    }

    /**
     * Returns 0 for every index.
     */
    public static int getDefaultValue(int index) {
        return 0;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void onRadarMapClick(MainScreenController controller, View view) {
        // Marks an ad as pending before opening the radar map for the city that CityManager
        // reports as current.
        AdHelper.setAdPending(true);
        MsnRadarMapActivity.start(controller.getActivity(), CityManager.getInstance().getCurrentCity());
    }

    /**
     * Opens the menu only when Availability reports true.
     */
    public static void openMenuIfAvailable(MainScreenController controller) {
        if (Availability.isAvailable()) {
            controller.openMenu();
        }
    }
}
