/*
 * Runs both upgrade steps; LocationKeyUpgrade runs AqiCacheUpgrade first through super.execute().
 */
package app.upgrade;

public class UpgradeRunner {
    public static void runUpgrades() {
        new LocationKeyUpgrade().execute();
    }
}
