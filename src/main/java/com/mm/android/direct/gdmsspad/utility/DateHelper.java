/*
 * Static date helpers over SimpleDateFormat: format a Date, parse text to a Date, shift a Date by
 * a Calendar field, and cut a time of day out of a longer string. Each call builds its own
 * formatter instance.
 */
package com.mm.android.direct.gdmsspad.utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间操作辅助类
 * 
 */
public class DateHelper {
    /**
     * <p>
     * 解析时间，获得时间部分
     * </p>
     * 
     * @param dateStr
     * @return
     */
    public static String extractTime(String dateStr) {
        String timeString = "";

        // Any failure, whether from short input or unparseable text, leaves the result as the
        // empty string.
        try {
            int len = 4;
            // Takes the 14 characters that end 4 before the string's end. For example, a
            // 20-character string yields indexes 2 through 15. Strings shorter than 18 throw here
            // and fall through to the empty result.
            int start = dateStr.length() - 18;
            int end = dateStr.length() - len;
            String rawTime = dateStr.substring(start, end);

            String originalFormat = "yyyyMMddHHmmss";
            String targetFormat = "HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(originalFormat);
            Date originalDate = formatter.parse(rawTime);
            SimpleDateFormat targetForma = new SimpleDateFormat(targetFormat);
            timeString = targetForma.format(originalDate);
        } catch (Exception e) {

        }
        return timeString;
    }

    /**
     * 从指定日期获取相应的字符串表示
     * 
     * @param date
     *            Date 指定的日期
     * @param strFormat
     *            String 格式字符串
     * @return String 指定日期的文本表示
     */
    public static String formatDate(Date date, String strFormat) {
        // Locale.US keeps digits and names independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.US);
        return sdf.format(date);
    }

    /**
     * 从指定日期文本获取相应的日期对象
     * 
     * @param strDate
     *            与格式字符串相对应的日期文本格式
     * @param strFormat
     *            String 格式字符串
     * @return Date 解析得到的日期，解析失败返回null
     */
    public static Date parseDate(String strDate, String strFormat) {
        // Uses the default locale, unlike formatDate; on a parse failure the trace is printed and
        // null is returned.
        DateFormat sdf = new SimpleDateFormat(strFormat);
        Date currDate = null;
        try {
            currDate = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return currDate;
    }

    /**
     * 从指定日期加指定时间长度int
     * 
     * @param date
     *            Date 指定的日期
     * @param field
     *            Calendar字段
     * @param amount
     *            增加的数量
     * @return 加后的日期对象
     */
    public static Date addTime(Date date, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The amount may be negative to move backwards; Calendar carries over into larger fields
        // as needed.
        cal.add(field, amount);
        
        return cal.getTime();
    }
}
