/*
 * Static string helpers that test for null or empty text, check for an all-digit string after
 * trimming, join a list with a separator placed only between elements, and format a money amount
 * with no grouping and at most two decimals.
 */
package com.dd.vactor.util;

import java.text.DecimalFormat;
import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String text) {
        if (text == null || text.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isDigital(String text) {
        boolean result = false;
        if (text != null) {
            text = text.trim();
            if (text.length() > 0) {
                // matches needs the whole trimmed text to be digits, so "12a", "-5" and "1.0" all
                // give false.
                result = text.matches("\\d+");
            }
        }
        return result;
    }

    public static String join(List<String> stringList, String spliter) {
        StringBuilder builder = new StringBuilder();
        if (stringList != null && stringList.size() > 0) {
            int size = stringList.size();
            for (int index = 0; index < size; index++) {
                String string = stringList.get(index);
                builder.append(string);
                // A null element is appended as the text "null".
                if (index + 1 < size) {
                    builder.append(spliter);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Drops trailing zero decimals: 12.50 gives "12.5", 3.456 gives "3.46", 0 gives "0".
     */
    private final static DecimalFormat rmbFormat = new DecimalFormat("########0.##");

    /**
     * 获取RMB显示字段
     * @param rmb   RMB
     * @return rmb 显示值
     */
    public static String getRmbString(double rmb) {
        return rmbFormat.format(rmb);
    }

}
