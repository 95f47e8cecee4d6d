package app.common.locale;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's language: English when the EnglishProvider says so, otherwise the system's language.
 * Each activity's context is wrapped in that locale; an activity created under another locale is
 * recreated when it comes back to the front.
 */
public final class LanguageManager {

    /** Tells whether the user chose English for the app. */
    public interface EnglishProvider {
        boolean isEnglish();
    }

    private static EnglishProvider englishProvider;
    /** The locale each live activity was created with. */
    private static final Map<Activity, Locale> activityLocales = new WeakHashMap<>();

    private LanguageManager() {
    }

    public static void setEnglishProvider(EnglishProvider provider) {
        englishProvider = provider;
    }

    /** The app's locale: English if chosen, else the system's first locale. */
    public static Locale getLocale() {
        if (englishProvider != null && englishProvider.isEnglish()) {
            return Locale.ENGLISH;
        }
        return localeOf(Resources.getSystem().getConfiguration());
    }

    public static Locale getCurrentLocale() {
        return getLocale();
    }

    /** A context whose resources resolve in the app's locale. */
    public static Context wrapContext(Context context) {
        Locale locale = getLocale();
        Configuration configuration = context.getResources().getConfiguration();
        if (locale.equals(localeOf(configuration))) {
            return context;
        }
        Configuration wrapped = new Configuration(configuration);
        wrapped.setLocale(locale);
        return context.createConfigurationContext(wrapped);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        updateResources(activity.getResources());
        activityLocales.put(activity, getLocale());
    }

    /** An activity created under another language is recreated in the current one. */
    public static void onResume(Activity activity) {
        Locale created = activityLocales.get(activity);
        if (created != null && !created.equals(getLocale())) {
            activityLocales.put(activity, getLocale());
            activity.recreate();
        }
    }

    public static void onDestroy(Activity activity) {
        activityLocales.remove(activity);
    }

    /** A system configuration change keeps the app's locale. */
    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        Locale locale = getLocale();
        if (!locale.equals(localeOf(configuration))) {
            configuration.setLocale(locale);
        }
        updateResources(activity.getResources());
    }

    public static void onAppConfigurationChanged(Application application, Configuration configuration) {
        updateResources(application.getResources());
    }

    /** Applies a changed language choice: the app's resources now, the activity by recreating it. */
    public static void applyLanguage(Activity activity) {
        updateResources(activity.getApplicationContext().getResources());
        activityLocales.put(activity, getLocale());
        activity.recreate();
    }

    private static void updateResources(Resources resources) {
        Locale locale = getLocale();
        Configuration configuration = resources.getConfiguration();
        if (locale.equals(localeOf(configuration))) {
            return;
        }
        Configuration updated = new Configuration(configuration);
        updated.setLocale(locale);
        resources.updateConfiguration(updated, resources.getDisplayMetrics());
    }

    private static Locale localeOf(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
