/*
 * String helpers that convert between text and byte arrays using the platform default charset.
 * They can pad or cut the bytes to a fixed length, and they trim decoded text.
 */
package com.tuya.smart.common;

import java.nio.charset.Charset;

/**
 * 字符串的编解码工具类
 */
public final class TextCodec {
    /**
     * 检查一个字符串是否不存在或者为空
     *
     * @param text 待检查的字符串
     * @return true表示不存在或者为空字符串
     */
    public static boolean isBlank(String text) {
        // trim removes characters up to and including the space, so whitespace-only text also
        // counts as blank.
        return (text == null || text.trim().isEmpty());
    }

    /**
     * 将一个字符串转换为一个指定字节数的字节数组（多余截掉，不足补0）
     *
     * @param text   待转换的字符串
     * @param length 要转成的字节数
     * @return 转换之后的字节数组
     */
    public static byte[] getFixedBytes(String text, int length) {
        // A length of zero or less means no fixed size, and the full encoded bytes are returned.
        if (length <= 0) {
            return text.getBytes(Charset.defaultCharset());
        }

        byte[] dest = new byte[length];
        byte[] source = text.getBytes(Charset.defaultCharset());
        // For example, "abc" with length 5 gives a, b, c, 0, 0, and with length 2 gives a, b.
        // Cutting can split a multi-byte character.
        if (source.length <= length) {
            System.arraycopy(source, 0, dest, 0, source.length);
        } else {
            System.arraycopy(source, 0, dest, 0, length);
        }
        return dest;
    }

    /**
     * 将一个字节数据解码成一个字符串，然后去除开头和结尾的空格
     *
     * @param bytes 待转换的字节数据
     * @return 转换后的字符串
     */
    public static String bytesToText(byte[] bytes) {
        // null or zero-length input returns null rather than an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        // trim also strips the zero padding added by getFixedBytes, so a padded "abc" decodes back
        // to "abc".
        return (new String(bytes, Charset.defaultCharset())).trim();
    }
}
