/*
 * Holds one contract guide's title, body text and button link, plus whether that link opens in the
 * system browser; it has getters only.
 */
package com.mirelin.common.models;

public class ContractGuide {
    private String title;
    private String content;
    private String buttonLink;
    private boolean externalOpen;//true 用系统浏览器打开

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public boolean isExternalOpen() {
        return externalOpen;
    }
}
