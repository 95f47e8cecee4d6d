package app.common.weather.module.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lb.library.AppContextHolder;
import com.prisario.weather.activity.AlertListActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.base.BaseDialog;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;

import weather.local.weather.forecast.channel.R;

/**
 * The alert pop-up of alert level 2 ("dialog and notification", for which SettingActivity asks the
 * overlay permission): the newest alert of a city over any screen, its button opening
 * AlertListActivity. create shows it; setCity switches it to another city's alert.
 */
public class AlertDetail extends BaseDialog {
    private City city;
    private TextView titleText;
    private TextView messageText;

    private AlertDetail(City city) {
        super(AppContextHolder.getInstance().getContext());
        this.city = city;
    }

    public static AlertDetail create(City city) {
        AlertDetail detail = new AlertDetail(city);
        // The overlay window can't be added once the permission is withdrawn; the notification
        // still tells of the alert.
        try {
            detail.show();
        } catch (Exception ignored) {
        }
        return detail;
    }

    public void setCity(City city) {
        this.city = city;
        bind();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_detail);
        titleText = findViewById(R.id.dialog_title);
        messageText = findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlertListActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });
        bind();
    }

    /** Shows the city's newest alert, as the alert notification does; before onCreate it waits. */
    private void bind() {
        if (titleText == null) {
            return;
        }
        Alert alert = city.getAlerts().get(0);
        titleText.setText(alert.getDescription());
        String text = alert.getText();
        messageText.setText(text == null || text.equalsIgnoreCase("null") ? alert.getSummery() : text);
    }
}
