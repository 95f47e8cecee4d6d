/*
 * Lets the user pick one of four notification layouts: onAttach inflates the layout, wires each of
 * the four theme cells to onClick and shows the check mark that matches the notification type
 * stored in WeatherPreferences. A click on a different cell stores its type, redraws the
 * notification through NotificationService, moves the single visible check mark and posts a
 * NotificationStyleEvent on the EventBus. selectedTheme holds the stored type value, not the cell
 * number, and both methods share it, so onAttach must run before any click.
 */
package app.ui.widgetstyle;

import android.view.View;
import android.widget.ImageView;

import app.core.event.EventBus;
import app.event.NotificationStyleEvent;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.BackgroundUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUtils;

import weather.local.weather.forecast.channel.R;

public class NotificationStylePage extends BasePanel implements View.OnClickListener {
    /**
     * Holds the stored notification type (0 to 3), not the cell index; the guards in onClick
     * compare against it to ignore repeat taps on the cell that is already chosen.
     */
    private int selectedTheme;
    private ImageView themeCheck1, themeCheck2, themeCheck3, themeCheck4;

    public NotificationStylePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * onClick calls this only after the new type has been saved to WeatherPreferences.
     */
    private void refreshNotification() {
        NotificationService.showNotification();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        view = View.inflate(activity, R.layout.layout_notification_style, null);
        BackgroundUtils.setNotificationSelectBackground(view.findViewById(R.id.notification_theme_1));
        view.findViewById(R.id.notification_theme_1).setOnClickListener(this);
        BackgroundUtils.setNotificationSelectBackground(view.findViewById(R.id.notification_theme_2));
        view.findViewById(R.id.notification_theme_2).setOnClickListener(this);
        BackgroundUtils.setNotificationSelectBackground(view.findViewById(R.id.notification_theme_3));
        view.findViewById(R.id.notification_theme_3).setOnClickListener(this);
        BackgroundUtils.setNotificationSelectBackground(view.findViewById(R.id.notification_theme_4));
        view.findViewById(R.id.notification_theme_4).setOnClickListener(this);
        themeCheck1 = view.findViewById(R.id.notification_check_1);
        themeCheck2 = view.findViewById(R.id.notification_check_2);
        themeCheck3 = view.findViewById(R.id.notification_check_3);
        themeCheck4 = view.findViewById(R.id.notification_check_4);
        // Any stored value other than 0, 3 or 1, including 2 and values outside that range, falls
        // through the nested choice to the first cell's check mark. Only that one mark is made
        // visible here; the other three keep whatever visibility the layout gives them.
        selectedTheme = WeatherPreferences.getInstance().getNotificationType();
        // Theme 1 stands for type 2, theme 2 for type 1, theme 3 for type 3 and theme 4 for type 0
        (selectedTheme == 0 ? themeCheck4 : (selectedTheme == 3 ? themeCheck3 : (selectedTheme == 1 ? themeCheck2 : themeCheck1))).setVisibility(View.VISIBLE);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onClick(View view) {
        if (WeatherUtils.isNotTabletDevice())
            return;
        int id = view.getId();
        // Each branch follows the same order: return early if the cell's type is already selected,
        // then save the type, redraw the notification, show only this cell's mark and post the
        // event. Tapping the selected cell again does nothing, so it causes no extra write, redraw
        // or event.
        if (id == R.id.notification_theme_1) {
            if (selectedTheme != 2) {
                selectedTheme = 2;
                WeatherPreferences.getInstance().setNotificationType(selectedTheme);
                refreshNotification();
                themeCheck1.setVisibility(View.VISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                // Posted last, once the preference and the check marks already reflect the new
                // type.
                EventBus.getInstance().post(NotificationStyleEvent.create());
            }
        } else if (id == R.id.notification_theme_2) {
            if (selectedTheme != 1) {
                selectedTheme = 1;
                WeatherPreferences.getInstance().setNotificationType(selectedTheme);
                refreshNotification();
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.VISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                EventBus.getInstance().post(NotificationStyleEvent.create());
            }
        } else if (id == R.id.notification_theme_3) {
            if (selectedTheme != 3) {
                selectedTheme = 3;
                WeatherPreferences.getInstance().setNotificationType(selectedTheme);
                refreshNotification();
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.VISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                EventBus.getInstance().post(NotificationStyleEvent.create());
            }
        } else if (id == R.id.notification_theme_4) {
            if (selectedTheme != 0) {
                selectedTheme = 0;
                WeatherPreferences.getInstance().setNotificationType(selectedTheme);
                refreshNotification();
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.VISIBLE);
                EventBus.getInstance().post(NotificationStyleEvent.create());
            }
        }
    }
}
