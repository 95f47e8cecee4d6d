/*
 * Stand-in for the base library's process-wide context holder, written from its one caller
 * (MyApplication, which sets it first in onCreate).
 */
package lib.base.app;

import android.content.Context;

public class AppContext {

    public static Context context;
}
