package app.upgrade;

import com.prisario.weather.utils.WeatherPreferences;

public class UpgradeBase {
    protected int savedVersion;
    protected boolean upgraded = false;

    public UpgradeBase() {
        savedVersion = WeatherPreferences.getInstance().getVersion();
        // The first instance created after a version change stores 206 at once, so any instance
        // created later sees upgraded as false.
        if (savedVersion != 206) {
            WeatherPreferences.getInstance().setVersion(206);
            upgraded = true;
        }
    }

    public void execute() {
    }

    // True when the stored version changed on this run and the step belongs to a version after the stored one
    public boolean needsUpgrade(int upgradeVersion) {
        return upgraded && savedVersion < upgradeVersion && upgradeVersion <= 206;
    }
}
