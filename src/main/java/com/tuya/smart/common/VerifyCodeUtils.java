/*
 * Wraps a password in a 12-byte code: the password padded with '?' to ten bytes, then a checksum
 * of the current year, month, hour and minute, then a byte that makes the pair sum to 127.
 * decodeVerifyCode turns a valid code into two letters from the check bytes plus the first four
 * password bytes, and stripVerifyCode recovers the password. While enabled is false, each public
 * method returns at its first line without touching its input.
 */
package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

public class VerifyCodeUtils {
    private final static byte[] padding = {'?', '?', '?', '?', '?', '?', '?', '?', '?', '?'};

    private static boolean enabled = false;
    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    //给PW添加验证码
    public static String appendVerifyCode(String PW) {
        if (!enabled) return PW;
        byte[] verifiedPWs = new byte[12];
        byte[] PWs = PW.getBytes();
        if (PWs.length < 10) {
            System.arraycopy(PWs, 0, verifiedPWs, 0, PWs.length);
            System.arraycopy(padding, 0, verifiedPWs, PWs.length, 10 - PWs.length);
        } else {
            System.arraycopy(PWs, 0, verifiedPWs, 0, PWs.length);
        }
        // Example: "abc" becomes "abc" plus seven '?' bytes, then checksum c and 127 - c, so a
        // checksum of 63 is followed by 64.
        verifiedPWs[10] = currentTimeChecksum(); // 年、月、小时和分钟的校验和
        verifiedPWs[11] = (byte) (127 - verifiedPWs[10]);
        Log.i("test_data", "verify_time==" + verifiedPWs[11]);
        String codePw = new String(verifiedPWs);
        return codePw;
    }

    //解析验证码
    public static String decodeVerifyCode(String code) {
        if (!enabled) return "2846";
        byte[] bytes = code.getBytes();
        byte[] bytes2 = new byte[6];
        // Codes that are not exactly 12 bytes, or whose check bytes do not sum to 127, get the
        // fixed fallback string.
        if (bytes.length < 12 || bytes.length > 12) return "2846";

        if (((bytes[10] & 0xff) + (bytes[11] & 0xff)) != 127) return "2846";
        // With check bytes 63 and 64 the letters are 'A' + 11 = 'L' and 'A' + 12 = 'M'; four
        // password bytes follow, so "abcd" gives "LMabcd".
        bytes2[0] = (byte) (0xff & ((bytes[10] & 0xff) % 26 + 65));
        bytes2[1] = (byte) (0xff & ((bytes[11] & 0xff) % 26 + 65));
        System.arraycopy(bytes, 0, bytes2, 2, 4);
        return new String(bytes2);
    }

    /**
     * 当前时间的校验和
     */
    private static byte currentTimeChecksum() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        byte y = (byte) (year % 100);
        byte total = (byte) (y + (byte) month + (byte) hour + (byte) minute);
        if (total > 127) {
            total = (byte) (total - 127);
        }
        Log.i("test_data", "total_time==" + total);
        return total;
    }

    //删除验证码
    public static String stripVerifyCode(String verifyCode) {
        if (!enabled) return verifyCode;
        if (TextUtils.isEmpty(verifyCode)) return null;
        byte[] ppwBytes = verifyCode.getBytes();
        if (ppwBytes.length < 12 || ppwBytes.length > 12) return verifyCode;
        // A valid code is cut at its first '?', which drops the padding and the check bytes.
        if ((ppwBytes[10] & 0xFF) + (ppwBytes[11] & 0xFF) == 127) {
            return verifyCode.split("\\?")[0];
        }
        return verifyCode;
    }
}
