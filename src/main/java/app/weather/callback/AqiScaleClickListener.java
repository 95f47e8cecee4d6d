/*
 * Callback for a tap on one position of an air-quality scale list.
 */
package app.weather.callback;

import android.content.Context;

public interface AqiScaleClickListener {
    void onScaleClick(Context context, int position);
}
