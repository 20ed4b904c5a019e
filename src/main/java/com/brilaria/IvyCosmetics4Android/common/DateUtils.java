/*
 * Date helpers that shift instants by a fixed nine-hour offset between UTC and Japan time. Day and
 * year boundaries are computed with Calendar in the device time zone, and dates are formatted or
 * parsed with SimpleDateFormat patterns. The jst* formatters add the offset before formatting;
 * startTimeOfYear and endTimeOfYear subtract it after building the boundary. Each call creates its
 * own Calendar or SimpleDateFormat, so calls share no state.
 */
package com.brilaria.IvyCosmetics4Android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付関数をまとめたクラスです。
 * 保存・送信する日付はUTCの時刻(gmtDate)、表示する日付は日本時間(jstTimeDate)で扱います
 */
public class DateUtils {

    /** 日本時間とUTCの時差(9時間) */
    private static final long JST_OFFSET_MILLIS = 9L * 60 * 60 * 1000;

    /**
     * Milliseconds in 24 hours, used as the divisor in getDiff.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 日本時間の日時をUTCの日時に変換します
     */
    public static Date gmtDate(Date aDate) {
        // The offset is fixed, with no daylight-saving adjustment. An instant that reads 09:00
        // comes back as one that reads 00:00.
        return new Date(aDate.getTime() - JST_OFFSET_MILLIS);
    }

    /**
     * UTCの日時を日本時間の日時に変換します
     */
    public static Date jstTimeDate(Date aDate) {
        return new Date(aDate.getTime() + JST_OFFSET_MILLIS);
    }

    /**
     * UTCの日時を日本時間の "yyyy/MM/dd" にします
     */
    public static String jstTimeString(Date aDate) {
        // Adds nine hours before formatting in the device's default time zone.
        return stringYMDFormat(jstTimeDate(aDate));
    }

    /**
     * UTCの日時を日本時間の "yyyy年MM月dd日" にします
     */
    public static String jstJapaneseString(Date aDate) {
        return stringJapaneseFormat(jstTimeDate(aDate));
    }

    /**
     * その日の 00:00:00.000
     */
    public static Date startOfDay(Date aDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * その日の 23:59:59.999
     */
    public static Date endOfDay(Date aDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(aDate));
        // Adds one day to midnight, then subtracts one millisecond, giving 23:59:59.999 of the
        // same day.
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * その日の始まり(00:00:00.000)
     */
    public static Date dateBeginningOfTheDay(Date aDate) {
        return startOfDay(aDate);
    }

    /**
     * 日本時間でその年の1月1日 00:00:00.000 をUTCにした日時
     */
    public static Date startTimeOfYear(int aYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // After clear, the time fields stay zero, so this is midnight on January 1 in the device
        // time zone before the offset is applied.
        calendar.set(aYear, Calendar.JANUARY, 1);
        return gmtDate(calendar.getTime());
    }

    /**
     * 日本時間でその年の12月31日 23:59:59.999 をUTCにした日時
     */
    public static Date endTimeOfYear(int aYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // January 1 of aYear + 1, minus one millisecond, is the last millisecond of aYear.
        calendar.set(aYear + 1, Calendar.JANUARY, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return gmtDate(calendar.getTime());
    }

    /**
     * 誕生日が未設定であることを表す日付です
     */
    public static Date initDate() {
        return new Date(0);
    }

    /**
     * 今日の日付 "yyyy年MM月dd日"
     */
    public static String today() {
        return stringJapaneseFormat(new Date());
    }

    /**
     * 月の文字列 "1月"〜"12月"
     */
    public static String month(Date aDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(aDate);
        // Calendar months are zero-based, so adding 1 yields 1 to 12.
        return (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    /**
     * aFrom から aTo までの日数
     */
    public static int getDiff(Date aFrom, Date aTo) {
        // Integer division truncates toward zero. A difference of 36 hours gives 1; minus 36 hours
        // gives -1.
        return (int) ((aTo.getTime() - aFrom.getTime()) / DAY_MILLIS);
    }

    public static String stringWithFormat(Date aDate, String aFormat) {
        // Formats in the device's default time zone and locale.
        return new SimpleDateFormat(aFormat).format(aDate);
    }

    public static String stringYMDFormat(Date aDate) {
        return stringWithFormat(aDate, "yyyy/MM/dd");
    }

    public static String stringYMDHmsFormat(Date aDate) {
        return stringWithFormat(aDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * サーバーに送る形式 "yyyy-MM-dd HH:mm:ss"
     */
    public static String stringServerFormat(Date aDate) {
        return stringWithFormat(aDate, "yyyy-MM-dd HH:mm:ss");
    }

    public static String stringJapaneseFormat(Date aDate) {
        return stringWithFormat(aDate, "yyyy年MM月dd日");
    }

    public static String stringMDFormat(Date aDate) {
        return stringWithFormat(aDate, "MM/dd");
    }

    /**
     * "yyyy/MM/dd" の文字列を日付にします
     */
    public static Date toDate(String aString) {
        try {
            // On a ParseException, prints the stack trace and returns null.
            return new SimpleDateFormat("yyyy/MM/dd").parse(aString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
