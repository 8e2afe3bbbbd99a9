package com.tuya.smart.common;

/**
 * Bytes as lower-case hex text, so the result is safe inside an SQL identifier.
 */
public final class BytesEncoder {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }
}
