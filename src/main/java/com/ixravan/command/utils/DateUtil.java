/*
 * Formats the current time with a pattern chosen by the caller, and expands a day range into every
 * date between its two ends. Each call builds its own SimpleDateFormat, which is not thread-safe,
 * so no formatter is shared between callers.
 */
package com.ixravan.command.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期格式化与日期区间。
 */
public final class DateUtil {

    private static final String PATTERN_DAY = "yyyy/MM/dd";

    private DateUtil() {
    }

    /**
     * @param pattern 如 "yyyy-MM-dd HH:mm"
     */
    public static String getFormatCurrentTime(String pattern) {
        // The default locale and time zone decide the output.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * @param pattern 如 "yyyy/MM/dd"
     */
    public static String getCurrentDateString(String pattern) {
        return getFormatCurrentTime(pattern);
    }

    /**
     * 列出 start 到 end（含两端）的每一天，格式同参数 "yyyy/MM/dd"，按日期升序。
     * 例如 "2024/02/28" 到 "2024/03/01" 得到 {"2024/02/28", "2024/02/29", "2024/03/01"}。
     *
     * @return 日期数组；日期无法解析或 start 晚于 end 时为空数组
     */
    public static String[] getArrayDiffDays(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_DAY, Locale.getDefault());
        List<String> days = new ArrayList<>();
        try {
            // Parsing is lenient by default, so an out-of-range day such as 2024/02/30 is accepted
            // and rolls over to 2024/03/01.
            Date startDate = format.parse(start);
            Date endDate = format.parse(end);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            // Both dates are parsed at midnight, so equal dates yield one entry and a start after
            // the end yields none.
            while (!calendar.after(endCalendar)) {
                days.add(format.format(calendar.getTime()));
                // Adding to DAY_OF_MONTH carries into the month and year, for example 2024/12/31
                // plus one gives 2025/01/01.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (ParseException e) {
            // Both parses happen before the loop, so a parse failure always returns an empty
            // array.
            LogUtils.eTag("DateUtil", "getArrayDiffDays: " + e);
        }
        return days.toArray(new String[0]);
    }
}
