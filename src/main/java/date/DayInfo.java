package date;

/**
 * One calendar day. The month is 0-based, as java.util.Calendar takes it.
 */
public class DayInfo {
    private final int year;
    private final int month;
    private final int day;

    public DayInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
