package x4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.ZonedDateTime;

/** The lunar months of the moon screen, checked against the Chinese calendar's known days. */
public class LunarCalendarTest {

    private static LunarCalendar at(String instant) {
        return new LunarCalendar(ZonedDateTime.parse(instant).toInstant().toEpochMilli());
    }

    @Test
    public void monthsStartOnTheNewMoonsDayInChina() {
        // New Year's days of 2024 and 2025 are the 1st of their months; the new moon of
        // 29 January 2025 fell at 20:36 in China, so its whole day is the 1st there.
        LunarCalendar newYear = at("2025-01-29T23:59+08:00");
        assertEquals(1, newYear.getDay());
        assertEquals(2025, newYear.getStartYear());
        assertEquals(0, newYear.getStartMonth());
        assertEquals(29, newYear.getStartDay());
        assertEquals(1, at("2024-02-10T00:00+08:00").getDay());
        // The day before is the last of a 29-day month that began on 31 December 2024.
        LunarCalendar eve = at("2025-01-28T12:00+08:00");
        assertEquals(29, eve.getDay());
        assertEquals(29, eve.getMonthDays());
        assertEquals(11, eve.getStartMonth());
        assertEquals(31, eve.getStartDay());
        // The instant 28 January 20:00 in New York is already the 29th in China.
        assertEquals(1, at("2025-01-28T20:00-05:00").getDay());
        // Mid-Autumn Festivals fall on the 15th.
        assertEquals(15, at("2024-09-17T12:00+08:00").getDay());
        assertEquals(15, at("2025-10-06T00:00+08:00").getDay());
    }
}
