package com.dd.vactor.util;

import java.util.Calendar;
import java.util.Date;

public class UserUtil {

    /** First day of each month that starts the next sign, e.g. on 20 January Aquarius begins. */
    private static final int[] EDGE_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The sign in force at the start of each month (January starts in Capricorn). */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    /**
     * The star sign of a birthday; a null birthday gives "".
     */
    public static String getConstellation(Date birthday) {
        if (birthday == null) {
            return "";
        }
        // The date is read in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthday);
        // Calendar.MONTH counts from 0, matching the January-first order of both tables.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // For 25 December, month is 11 and day is at least 22. (11 + 1) % 12 = 0 wraps to the
        // January entry, Capricorn.
        if (day >= EDGE_DAYS[month]) {
            return CONSTELLATIONS[(month + 1) % 12];
        }
        return CONSTELLATIONS[month];
    }
}
