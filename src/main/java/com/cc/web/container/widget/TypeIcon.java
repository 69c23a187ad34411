/*
 * Maps the four title-bar button type strings to the string resources holding their icon glyphs.
 * Any other type, including null, yields null.
 */
package com.cc.web.container.widget;

import com.cc.web.container.R;

/**
 * 标题栏按钮类型对应的iconfont字符
 */
public class TypeIcon {
    public static final String BACK = "back";
    public static final String CLOSE = "close";
    public static final String HELP = "help";
    public static final String MORE = "more";

    public static Integer getTypeIcon(String type) {
        if (BACK.equals(type)) {
            return R.string.icon_back;
        } else if (CLOSE.equals(type)) {
            return R.string.icon_close;
        } else if (HELP.equals(type)) {
            return R.string.icon_help;
        } else if (MORE.equals(type)) {
            return R.string.icon_more;
        }
        return null;
    }
}
