// Stand-in for the app-store update check (VersionManager), which can't be had: written from its
// callers (SettingActivity). It always answers "no newer version"; the "hide update reminder"
// switch is kept in the app's preferences.
package app.version;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lb.library.AppContextHolder;

public class VersionManager {
    private static volatile VersionManager instance;
    private final MutableLiveData<VersionInfo> update = new MutableLiveData<>();

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getInstance().getContext()
                .getSharedPreferences("weather_preference", Context.MODE_PRIVATE);
    }

    public boolean isHideUpdateReminder() {
        return prefs().getBoolean("hide_update_reminder", false);
    }

    public void setHideUpdateReminder(boolean hide) {
        prefs().edit().putBoolean("hide_update_reminder", hide).apply();
    }

    /** The observer gets the installed version's info, marked as having no newer version. */
    public void observeUpdate(LifecycleOwner owner, Observer<VersionInfo> observer) {
        if (update.getValue() == null) {
            update.setValue(VersionInfo.load(AppContextHolder.getInstance().getContext()));
        }
        update.observe(owner, observer);
    }

    /** A manual check: there is never a newer version here. */
    public void checkUpdate(Activity activity) {
        VersionInfo info = VersionInfo.load(activity);
        info.setUpdateAvailable(false);
        update.setValue(info);
        Toast.makeText(activity, "You have the latest version", Toast.LENGTH_SHORT).show();
    }
}
