/*
 * Static conversions between decimal text, hex text and UTF-8 text.
 */
package com.jx.bledemo.utils;

import java.nio.charset.StandardCharsets;

import util.BleUtil;

/**
 * Hex text of the older screens' command frames.
 */
public class HexUtils {

    public static int HexToInt(String hex) {
        // Radix 16 in either case, so "FF" gives 255; text that isn't hex, or a value over
        // 7FFFFFFF, throws NumberFormatException.
        return Integer.parseInt(hex, 16);
    }

    /**
     * A decimal number as hex digits, an even count of them: "258" gives "0102".
     */
    public static String IntToHex(String decimal) {
        String hex = Integer.toHexString(Integer.parseInt(decimal)).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    public static String str2Hex(String text) {
        // Two uppercase digits per UTF-8 byte: "A" gives "41".
        return BleUtil.bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
