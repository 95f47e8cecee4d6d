/*
 * Builds a CommonDialog.AlertDialogBuilder with the app's shared look already applied, leaving
 * title, message and buttons for the caller to add. One TempRemindSwitch reading picks the text
 * colour, and a second picks the night or day rounded background. All three buttons share the
 * activity_theme colour and the square click selector.
 */
package app.ui.dialog;

import android.app.Activity;

import androidx.core.content.res.ResourcesCompat;

import com.lb.library.dialog.CommonDialog;

import weather.local.weather.forecast.channel.R;

import app.city.manager.TempRemindSwitch;

public class DialogStyler {
  public static CommonDialog.AlertDialogBuilder styleDialog(Activity activity) {
    CommonDialog.AlertDialogBuilder builder = CommonDialog.AlertDialogBuilder.create(activity);
    // Title and message share this one colour.
    int messageColor = TempRemindSwitch.getInstance().getEnabled() ? 0xffdddddd : 0xff333333;
    builder.titleColor = messageColor;
    builder.messageColor = messageColor;
    builder.background = ResourcesCompat.getDrawable(activity.getResources(), TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg, activity.getTheme());
    int accentColor = activity.getResources().getColor(R.color.activity_theme);
    builder.positiveButtonTextColor = accentColor;
    builder.negativeButtonTextColor = accentColor;
    builder.neutralButtonTextColor = accentColor;

    // Each button gets its own getDrawable call for the same selector resource.
    builder.positiveButtonBackground = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.square_click_bg_selector, activity.getTheme());
    builder.negativeButtonBackground = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.square_click_bg_selector, activity.getTheme());
    builder.neutralButtonBackground = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.square_click_bg_selector, activity.getTheme());

    builder.messageTextSize = activity.getResources().getDimension(R.dimen.font_size_small);
    // Touches outside the dialog do not close it.
    builder.cancelOnTouchOutside = false;
    return builder;
  }
}
