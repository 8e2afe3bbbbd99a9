package com.tuya.smart.common;

public final class ByteBits {
    /**
     * 将字节数组转换为长整型值
     *
     * @param bytes 字节数组
     * @param index 起始索引
     * @param count 长度
     * @return 转换后的长整型值
     */
    public static long bytesToLong(byte[] bytes, int index, int count) {
        // count 0 returns 0.
        long value = 0;

        int max = index + count;
        int power = count - 1;
        // Big-endian: the byte at index is the most significant, e.g. {0x01, 0x02} with index 0
        // and count 2 gives 0x0102 = 258.
        for (int k = index; k < max; k++, --power) {
            value += (long) (bytes[k] & 0x00FF) << (power * 8);
        }

        return value;
    }

    /**
     * 组合一个字节中从 to 到 from（不含）的位，结果再与掩码 1 << (to - from + 1) 相与
     *
     * @param b    字节
     * @param from 起始位
     * @param to   终止位
     * @return 与掩码相与之后的值
     */
    public static int extractBits(byte b, int from, int to) {
        int n = to - from + 1;
        int mask = 1 << n;
        int data = 0;

        while (to > from) {
            int k = b >> to;
            k = k & 1;
            k = k << n;
            data += k;
            --to;
            --n;
        }
        data = data & mask;
        return data;
    }
}
