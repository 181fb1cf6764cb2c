/*
 * Formats byte counts and ratios as strings with two decimals and a dot separator for display.
 */
package com.solvora.h5.cache.library.utils;

import java.util.Locale;

public class ToolUtil {

    /**
     * 文件大小显示为 B、KB、MB 或 GB
     */
    public static String displayFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB. 1536 gives 1.50KB, and
        // 3·2^30 gives 3072 MB, then 3.00GB; anything larger stays in GB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return printPercent(value) + units[i];
    }

    /**
     * part 占 whole 的百分比，0/0 为 0%
     */
    public static String printPercent(long part, long whole) {
        if (whole == 0) {
            return "0%";
        }
        return printPercent(part * 100.0 / whole) + "%";
    }

    /**
     * 保留两位小数
     */
    public static String printPercent(double value) {
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return String.format(Locale.US, "%.2f", value);
    }
}
