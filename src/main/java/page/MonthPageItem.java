/*
 * Builds one month page in code: a title, a weekday header, and rows of seven equal-width day
 * cells, kept by PageItem.getView. The month, the first weekday and the day count all come from
 * startMillis in GMT+8, so startMillis must fall on the month's first day there. Day cells carry
 * their day number as a tag, and onClick turns it, with the stored year and month, into a DayInfo.
 */
package page;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.weather.entity.City;

import date.DayInfo;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One month of the moon calendar: the month's title, the weekday names and a grid of its days.
 * The month start is read in GMT+8, the zone MoonPhaseDateActivity computes the starts in. A tap
 * on a day reports it to the listener.
 */
public class MonthPageItem extends PageItem implements View.OnClickListener {

    public interface MonthPageListener {
        void onDateSelected(View view, DayInfo dayInfo);
    }

    private final City city;
    private final long startMillis;
    private final int year;
    private final int month;
    private MonthPageListener listener;

    public MonthPageItem(Activity activity, City city, long startMillis, int year) {
        super(activity);
        this.city = city;
        this.startMillis = startMillis;
        this.year = year;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(startMillis);
        // Calendar.MONTH is 0-based, matching DayInfo and indexing DateFormatSymbols.getMonths
        // directly.
        this.month = calendar.get(Calendar.MONTH);
    }

    public void setMonthPageListener(MonthPageListener listener) {
        this.listener = listener;
    }

    public int getYear() {
        return year;
    }

    public long getStartMillis() {
        return startMillis;
    }

    @Override
    protected View createView(ViewGroup parent) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = newCell(new DateFormatSymbols(Locale.getDefault()).getMonths()[month] + " " + year);
        title.setPadding(0, 24, 0, 24);
        page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        LinearLayout header = newRow(page);
        // getShortWeekdays is indexed by the Calendar constants, so SUNDAY..SATURDAY gives the
        // seven names, Sunday first.
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            header.addView(newCell(weekdays[i]), cellParams());
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(startMillis);
        // The number of blank cells before day 1. A month starting on Wednesday gives 4 - 1 = 3,
        // so day 1 sits in the fourth column.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        // A new row starts every seven cells. With offset 3 and 31 days there are 34 cells in five
        // rows, and the last row holds six.
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow(page);
            }
            TextView dayView = newCell(cell < offset ? "" : String.valueOf(cell - offset + 1));
            if (cell >= offset) {
                // Only real days get a tag and a listener; the leading blanks are not clickable.
                dayView.setTag(cell - offset + 1);
                dayView.setOnClickListener(this);
            }
            row.addView(dayView, cellParams());
        }
        // Pads the last row so its cells keep the width of a full week.
        while (row != null && row.getChildCount() < 7) {
            row.addView(newCell(""), cellParams());
        }
        return page;
    }

    private LinearLayout newRow(LinearLayout page) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(activity);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.WHITE);
        cell.setPadding(0, 16, 0, 16);
        return cell;
    }

    private LinearLayout.LayoutParams cellParams() {
        // Width 0 with weight 1 splits a row into equal columns, which is why the short last row
        // is padded.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    @Override
    public void onClick(View v) {
        // The tag check ignores clicks from views without a day number.
        if (listener != null && v.getTag() instanceof Integer) {
            listener.onDateSelected(v, new DayInfo(year, month, (Integer) v.getTag()));
        }
    }
}
