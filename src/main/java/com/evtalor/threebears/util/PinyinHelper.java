/*
 * Turns text into pinyin initials one character at a time. Each non-ASCII character is encoded in
 * GB2312, its two bytes are joined into one code, and the slot of the ascending BOUNDARIES table
 * that holds the code gives the index into LETTERS. Every other character passes through
 * unchanged. One lazily created instance holds the charset, and getInstance guards its creation
 * with the class lock.
 */
package com.evtalor.threebears.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音，用于按首字母给名称分组排序。
 * GB2312一级汉字按拼音排列，由各声母第一个汉字的编码即可得到每个汉字拼音的首字母；
 * 每个汉字转换为其拼音首字母(小写)，其他字符(字母、数字、二级汉字等)保持不变。
 */
public class PinyinHelper {

    private static PinyinHelper instance;

    /**
     * 各首字母在GB2312一级汉字中的起始编码，与LETTERS一一对应，最后一项为一级汉字的结束位置
     */
    private static final int[] BOUNDARIES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA
    };

    /**
     * 拼音首字母，没有以i、u、v开头的拼音
     */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'w', 'x', 'y', 'z'
    };

    private final Charset gb2312 = Charset.forName("GB2312");

    private PinyinHelper() {
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * 把文本中的汉字换成拼音首字母，例如"王者"为"wz"，"LOL英雄"为"LOLyx"；null为空串
     */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(getFirstLetter(c));
        }
        return sb.toString();
    }

    /**
     * 单个字符的拼音首字母，不是一级汉字时返回字符本身
     */
    private char getFirstLetter(char c) {
        if (c < 0x80) {
            return c;
        }
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return c;
        }
        // The & 0xFF masks undo sign extension: both bytes of a two-byte GB2312 code are above
        // 0x7F, so as Java bytes they would be negative.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // Slot i is [BOUNDARIES[i], BOUNDARIES[i + 1]). The table has one more entry than LETTERS,
        // so i + 1 stays in range, and codes outside every slot fall through.
        for (int i = 0; i < LETTERS.length; i++) {
            if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
                return LETTERS[i];
            }
        }
        return c;
    }
}
