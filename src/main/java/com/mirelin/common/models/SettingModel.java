/*
 * One settings row with mutable icon resource id, title and link; linkUrl holds either a web
 * address or a feature number, so readers must tell the two apart.
 */
package com.mirelin.common.models;

/**
 * 设置列表的一行：linkUrl 为H5地址或功能编号
 */
public class SettingModel {
    private int iconResId;
    private String title;
    private String linkUrl;

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
