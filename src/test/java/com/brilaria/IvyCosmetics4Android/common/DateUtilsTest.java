/*
 * Checks the date conversions the app relies on, with the JVM default zone set to Tokyo for each
 * test and restored afterwards. A date picked in Japan time is expected to be shifted nine hours
 * back by gmtDate, so that its local fields read as UTC wall-clock time. That stored form is what
 * the server formats and Gson write and read, while the jst helpers turn it back for display. The
 * tests also pin day and year boundaries, day differences, display formats with their parsers,
 * month labels, and the unset-birthday marker.
 */
package com.brilaria.IvyCosmetics4Android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Dates are stored and sent as UTC wall-clock times and shown in Japan time, on a device set to
 * Japan time.
 */
public class DateUtilsTest {

    /**
     * Holds the zone that was the default before setUp ran, so tearDown can put it back and later
     * tests in the same JVM see the original zone.
     */
    private TimeZone mDefaultTimeZone;

    @Before
    public void setUp() {
        // Must be read before the next line overwrites the default, or tearDown would restore
        // Tokyo.
        mDefaultTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultTimeZone);
    }

    /**
     * GregorianCalendar months are 0-based, hence month - 1. It builds the date in the default
     * zone, which setUp made Tokyo, with seconds and milliseconds at zero.
     */
    private static Date jst(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    @Test
    public void storedDatesAreUtcOnTheWireAndJapanTimeOnScreen() {
        Date picked = jst(2024, 5, 1, 8, 30);
        // 8:30 in Japan minus nine hours is 23:30 the previous day, which is the wall-clock time
        // the next two asserts expect to read.
        Date stored = DateUtils.gmtDate(picked);

        assertEquals("2024-04-30 23:30:00", DateUtils.stringServerFormat(stored));
        assertEquals("2024-04-30 23:30:00", DateUtils.stringYMDHmsFormat(stored));
        // jstTimeDate is expected to undo gmtDate exactly, down to the millisecond.
        assertEquals(picked, DateUtils.jstTimeDate(stored));
        assertEquals("2024/05/01", DateUtils.jstTimeString(stored));
        assertEquals("2024年05月01日", DateUtils.jstJapaneseString(stored));

        // The server hands the same string back, parsed as every fetch parses it
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The pattern has no milliseconds, so this round trip is equal only because jst builds
        // dates with zero milliseconds.
        assertEquals(stored, gson.fromJson(gson.toJson(stored), Date.class));
    }

    @Test
    public void dayAndYearBoundaries() {
        Date afternoon = jst(2024, 5, 1, 13, 45);
        assertEquals(jst(2024, 5, 1, 0, 0), DateUtils.startOfDay(afternoon));
        assertEquals(jst(2024, 5, 1, 0, 0), DateUtils.dateBeginningOfTheDay(afternoon));
        // The end of a day is one millisecond before the next midnight, not the midnight itself.
        assertEquals(jst(2024, 5, 2, 0, 0).getTime() - 1, DateUtils.endOfDay(afternoon).getTime());

        // A year of sales runs from New Year in Japan, compared with the stored UTC dates
        assertEquals("2023-12-31 15:00:00", DateUtils.stringServerFormat(DateUtils.startTimeOfYear(2024)));
        // 23:59:59 on the last day in Japan minus nine hours gives 14:59:59 in UTC. The year
        // bounds are therefore in the same stored form as the sale dates they are compared with.
        assertEquals("2024-12-31 14:59:59", DateUtils.stringServerFormat(DateUtils.endTimeOfYear(2024)));
        Date firstSale = DateUtils.gmtDate(jst(2024, 1, 1, 0, 0));
        Date lastSale = DateUtils.gmtDate(jst(2024, 12, 31, 23, 59));
        Date lastYear = DateUtils.gmtDate(jst(2023, 12, 31, 23, 59));
        assertTrue(firstSale.compareTo(DateUtils.startTimeOfYear(2024)) >= 0);
        assertTrue(lastSale.compareTo(DateUtils.endTimeOfYear(2024)) <= 0);
        // A sale at the last minute of the previous Japan year falls before the new year's start,
        // even though it is stored with the new year's number only nine hours later in UTC.
        assertTrue(lastYear.compareTo(DateUtils.startTimeOfYear(2024)) < 0);

        // getDiff counts whole days: the 1st to the 31st is 30. The next line expects 23 hours
        // within one day to count as 0.
        assertEquals(30, DateUtils.getDiff(jst(2024, 5, 1, 0, 0), jst(2024, 5, 31, 0, 0)));
        assertEquals(0, DateUtils.getDiff(jst(2024, 5, 1, 0, 0), jst(2024, 5, 1, 23, 0)));
    }

    @Test
    public void displayFormatsAndTheirParsers() {
        Date date = jst(2019, 10, 1, 13, 45);
        assertEquals("2019/10/01", DateUtils.stringYMDFormat(date));
        assertEquals("10/01", DateUtils.stringMDFormat(date));
        assertEquals("2019年10月01日", DateUtils.stringJapaneseFormat(date));
        assertEquals("2019年10月01日", DateUtils.stringWithFormat(date, "yyyy年MM月dd日"));
        // toDate parses only year, month and day, so the result is midnight and equals startOfDay
        // of the afternoon date.
        assertEquals(DateUtils.startOfDay(date), DateUtils.toDate("2019/10/01"));
        // SalesTargetEditFragment reads its dates back from the labels it wrote
        assertEquals(DateUtils.startOfDay(date),
                StringUtils.dateFromDateFormat(DateUtils.stringJapaneseFormat(date), "yyyy年MM月dd日"));

        // The keys SaleTrendMonthlyFetchResultContainer sums by
        for (int month = 1; month <= 12; month++) {
            // Each month is expected as its number without padding, followed by the escaped suffix
            // character.
            assertEquals(month + "\u6708", DateUtils.month(jst(2024, month, 15, 12, 0)));
        }
    }

    @Test
    public void unsetBirthdayMarkerSurvivesTheServerRoundTrip() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The marker goes through the same Gson pattern the server traffic uses, so any
        // millisecond part of initDate would be lost here.
        Date sent = gson.fromJson(gson.toJson(DateUtils.initDate()), Date.class);

        // compareTo rather than equals, so only the instant is compared, not the Date subclass or
        // object.
        assertEquals(0, sent.compareTo(DateUtils.initDate()));
    }
}
