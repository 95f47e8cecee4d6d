/*
 * Process-wide startup. onCreate registers the application with the shared context holders and the
 * activity stack, pauses ads and ends the process if resources are missing. It then sets up
 * styles, the English language provider, the HTTP client, the font scale, the minute ticker and
 * the refresh managers, and finally loads cities and runs data upgrades. Unit settings are
 * initialised on a pool thread rather than the main thread. Configuration changes rebuild
 * shortcuts and pass the change to LanguageManager.
 */
package com.prisario.weather.base;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.city.manager.RefreshScheduler;
import app.city.manager.WeatherRefreshManager;
import app.upgrade.UpgradeRunner;

import com.prisario.weather.utils.ShortcutUtil;
import com.prisario.weather.utils.MinuteTicker;
import com.prisario.weather.utils.StyleRegistry;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.AndroidUtil;
import com.lb.library.ActivityStack;
import com.lb.library.AppContextHolder;
import com.lb.library.LogUtil;
import com.lb.library.executor.ThreadPoolManager;
import com.lb.library.startup.Initializer;

import app.common.locale.LanguageManager;
import lib.base.app.AppContext;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class MyApplication extends MultiDexApplication implements androidx.work.Configuration.Provider {
    private void killIfReplacing() {
        // A null Resources object is taken to mean the app is being replaced, and the process
        // kills itself.
        if (getResources() == null) {
            LogUtil.error("MyApplication", "app is replacing...kill");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void clearMemory() {
        AppContextHolder.getInstance().clear();
    }

    private void saveFontScale() {
        // Stores the system font scale seen at startup in the static WeatherUnits.fontScale.
        WeatherUnits.fontScale = getResources().getConfiguration().fontScale;
    }

    private void initHttp() {
        // Logs full request and response bodies, allows 20 s each for connect, read and write, and
        // lets OkGo retry a failed request up to 2 times.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        OkGo.getInstance()
                .init(this)
                .setOkHttpClient(builder.build())
                .setRetryCount(2);
    }

    /**
     * WorkManager starts itself from this on its first use (PushHelper): no startup provider is
     * merged into the manifest.
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // Default WorkManager settings.
        return new androidx.work.Configuration.Builder().build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Shortcuts are rebuilt on every configuration change, so their labels follow a locale
        // change.
        ShortcutUtil.createShortcuts(getApplicationContext());
        LanguageManager.onAppConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Debug logging is turned off before the same value is passed to AppContextHolder.
        LogUtil.debug = false;
        AppContext.context = this;
        AppContextHolder.getInstance().setApplication(this);
        AppContextHolder.getInstance().setDebugMode(LogUtil.debug);
        AndroidUtil.init(this, 600938570);
        ActivityStack.getInstance().register(this);
        AdHelper.pauseAds(this);
        killIfReplacing();
        Initializer.init();
        StyleRegistry.applySelectedStyle();
        // The preference is read on each call, so a language change applies without registering
        // the provider again.
        LanguageManager.setEnglishProvider(new LanguageManager.EnglishProvider() {

            @Override
            public boolean isEnglish() {
                return WeatherPreferences.getInstance().isUseEnglish();
            }
        });
        initHttp();
        saveFontScale();
        MinuteTicker.getInstance().start();
        WeatherRefreshManager.getInstance().register();
        RefreshScheduler.getInstance().registerEvents();
        CityManager.getInstance().loadCities();
        // Data upgrades from older versions run once per version change. After loadCities, so
        // the AQI step finds the saved cities; the location key step works on the database.
        UpgradeRunner.runUpgrades();
        // Runs on a pool thread, so onCreate returns without waiting for it.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                WeatherUnits.getInstance().init(MyApplication.this);
            }
        });
    }
}
