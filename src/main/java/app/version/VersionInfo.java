/*
 * Reads the installed app's version name and last-update timestamp from PackageManager into a
 * small holder, which callers can test with isValid and mark with an update flag. The constructor
 * is private, so load is the only way to get an instance. If the package lookup throws, the error
 * is logged and load still returns an instance with a null name and a zero timestamp, which
 * isValid reports as false.
 */
package app.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lb.library.LogUtil;
import com.lb.library.TimeUtils;

public class VersionInfo {

    private long lastUpdateTime;
    private String versionName;
    /** Set by the update check when a newer version than this one is on offer. */
    private boolean updateAvailable;

    private VersionInfo() {

    }

    /**
     * Never returns null. Callers should check isValid rather than catch anything, because every
     * exception from the lookup is swallowed here.
     */
    public static VersionInfo load(Context context) {
        VersionInfo info = new VersionInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            info.setVersionName(packageInfo.versionName);
            info.setLastUpdateTime(packageInfo.lastUpdateTime);
        } catch (Exception e) {
            LogUtil.error("VersionInfo", e);
        }
        return info;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Both fields must be filled in. The zero timestamp and null name left by a failed load make
     * this false.
     */
    public boolean isValid() {
        return lastUpdateTime > 0 && versionName != null;
    }

    public boolean hasUpdate() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // The timestamp is shown through TimeUtils.format instead of as the raw epoch number.
        return "VersionInfo{" +
                "lastUpdateTime=" + TimeUtils.format(lastUpdateTime, null) +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
