/*
 * Splits a string into consecutive pieces of len characters. For example, "abcdefg" with len 3
 * gives abc, def, g, and an empty string gives an empty list.
 */
package com.cc.web.container.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /** 按长度len切分字符串，最后一段可能较短 */
    public static List<String> getStrList(String s, int len) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.length(); i += len) {
            list.add(s.substring(i, Math.min(i + len, s.length())));
        }
        return list;
    }
}
