/*
 * Static helpers that drive the title bar from page state. syncTitleBar fades the toolbar between
 * a transparent look and its solid look as a scroll fraction runs from 0 to 1. It updates the
 * status bar style, the divider, the button glyph colors and shadows, and the alpha of the title
 * and background. setTitleBarType and showTitleBar style or show the title bar held by an
 * H5Context. They then set the page state view's top margin to the toolbar height or to zero, so
 * content sits below the bar or runs under it.
 */
package com.cc.web.container.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import com.cc.web.container.H5ViewPage;
import com.cc.web.container.core.H5Context;
import com.cc.web.container.util.H5DisplayUtil;
import com.cc.web.container.util.StatusBarHelper;

public class H5TitleBarHelper {
    /**
     * distance is clamped to [0, 1]: 0 is the fully transparent look, 1 the solid one.
     */
    public static void syncTitleBar(Activity activity, H5TitleBar titleBar, float distance) {
        if (titleBar == null || titleBar.getToolbar() == null || activity == null || activity.isFinishing()) {
            // Null or finishing inputs are ignored so late scroll callbacks after the activity
            // closes do nothing.
            return;
        }
        H5Toolbar toolbar = titleBar.getToolbar();
        int statusBarMode = toolbar.getMode();
        // Collapses the static mode into 1 for MODE_LIGHT and 0 for anything else, so any unknown
        // mode is styled as dark.
        statusBarMode = statusBarMode == H5Toolbar.MODE_LIGHT ? 1 : 0;
        // Only when fully scrolled does the status bar follow the mode and the divider appear.
        // Below 1 the divider is hidden and setStatusBarLightMode is applied whatever the mode.
        if (distance >= 1) {
            distance = 1;
            if (statusBarMode == 1) {
                StatusBarHelper.setStatusBarLightMode(activity);
            } else {
                StatusBarHelper.setStatusBarDarkMode(activity);
            }
            toolbar.setLineVisible(true);
        } else {
            if (distance < 0) {
                distance = 0;
            }
            toolbar.setLineVisible(false);
            StatusBarHelper.setStatusBarLightMode(activity);
        }
        // One dp in pixels, used as the vertical shadow offset for the button glyphs.
        int shadowOffset = H5DisplayUtil.dp2px(1);
        int textColor;
        if (toolbar.getMode() == H5Toolbar.MODE_LIGHT) {
            textColor = H5Toolbar.getImmersionLightTitleColor();
        } else {
            textColor = H5Toolbar.getImmersionDarkTitleColor();
        }
        // Mixes white into the mode's title color by distance. Example with the default light
        // title color 0xff2f2f2f at 0.5: each channel becomes (255+47)/2 = 151, giving 0xff979797.
        textColor = ColorUtils.blendARGB(Color.WHITE, textColor, distance);
        if (toolbar.getLeftButtonText() != null) {
            toolbar.getLeftButtonText().setTextColor(textColor);
            // Under 0.1 the glyphs keep a 5px shadow so white glyphs stay readable over page
            // content. From 0.1 up the radius is 0, which removes the shadow layer.
            if (distance < 0.1f) {
                toolbar.getLeftButtonText().setShadowLayer(5f, 0, shadowOffset, 0x33000000);
            } else {
                toolbar.getLeftButtonText().setShadowLayer(0, 0, shadowOffset, 0x33000000);
            }
        }
        if (toolbar.getLeftButton2Text() != null) {
            toolbar.getLeftButton2Text().setTextColor(textColor);
            if (distance < 0.1f) {
                toolbar.getLeftButton2Text().setShadowLayer(5f, 0, shadowOffset, 0x33000000);
            } else {
                toolbar.getLeftButton2Text().setShadowLayer(0, 0, shadowOffset, 0x33000000);
            }

        }
        if (toolbar.getRightButtonText() != null) {
            toolbar.getRightButtonText().setTextColor(textColor);
            if (distance < 0.1f) {
                toolbar.getRightButtonText().setShadowLayer(5f, 0, shadowOffset, 0x33000000);
            } else {
                toolbar.getRightButtonText().setShadowLayer(0, 0, shadowOffset, 0x33000000);
            }
        }

        // Takes the mode's title color with its alpha cleared; only the alpha below varies with
        // distance.
        int tempColor = ColorUtils.setAlphaComponent(H5Toolbar.getImmersionLightTitleColor(), 0);
        if (statusBarMode == 0) {
            tempColor = ColorUtils.setAlphaComponent(H5Toolbar.getImmersionDarkTitleColor(), 0);
        }
        // textColor now holds an alpha, not a color. Example: 0.4 × 255 = 102, i.e. alpha 0x66; at
        // 0 the title is invisible.
        textColor = (int) (distance * 255);
        tempColor = ColorUtils.setAlphaComponent(tempColor, textColor);
        if (toolbar.getTitleView() != null) {
            toolbar.getTitleView().setTextColor(tempColor);
        }

        tempColor = ColorUtils.setAlphaComponent(H5Toolbar.getImmersionLightBackgroundColor(), 0);
        if (statusBarMode == 0) {
            tempColor = ColorUtils.setAlphaComponent(H5Toolbar.getImmersionDarkBackgroundColor(), 0);
        }
        // The background reuses the same alpha, so title and bar fade in together and are fully
        // transparent at 0.
        tempColor = ColorUtils.setAlphaComponent(tempColor, textColor);
        toolbar.setBackgroundColor(tempColor);
    }

    /**
     * A null context or empty type does nothing. "pure" and "hide" set the state view's margin to
     * 0 so content runs under the bar. "default" pushes it down by the toolbar height and sets the
     * status bar by mode. Other values only restyle the bar and keep the current margin.
     */
    public static void setTitleBarType(H5Context h5Context, String type) {
        if (h5Context == null || TextUtils.isEmpty(type)){
            return;
        }
        H5ViewPage h5ViewPage = h5Context.getH5ViewPage();
        H5TitleBar h5TitleBar = h5Context.getH5TitleBar();
        if (h5ViewPage != null && h5ViewPage.getStateView() != null && h5TitleBar != null) {
            h5TitleBar.setTitleBarType(type);
            View view = h5ViewPage.getStateView();
            // Requires the state view to carry FrameLayout.LayoutParams for this cast to succeed.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                // With no params yet, a full-width, wrap-content set is created and applied below.
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (TextUtils.equals(type, "pure") || TextUtils.equals(type, "hide")) {
                layoutParams.topMargin = 0;
            } else if (TextUtils.equals(type, "default")) {
                layoutParams.topMargin = h5TitleBar.getToolbarHeight();
                if (H5Toolbar.getMode() == H5Toolbar.MODE_LIGHT) {
                    StatusBarHelper.setStatusBarLightMode(h5Context.getContext());
                } else {
                    StatusBarHelper.setStatusBarDarkMode(h5Context.getContext());
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * When showing, the margin follows the toolbar's current type: IMMERSION uses the toolbar
     * height, IMMERSION_OVERLAY uses 0, and any other type keeps the old margin. Hiding uses GONE
     * and margin 0 so content takes the freed space.
     */
    public static void showTitleBar(H5Context h5Context, boolean show) {
        if (h5Context == null) {
            return;
        }
        H5ViewPage h5ViewPage = h5Context.getH5ViewPage();
        H5TitleBar h5TitleBar = h5Context.getH5TitleBar();
        if (h5ViewPage != null && h5ViewPage.getStateView() != null && h5TitleBar != null) {
            View view = h5ViewPage.getStateView();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (show) {
                h5TitleBar.setVisibility(View.VISIBLE);
                if (h5TitleBar.getCurrentType() == H5Toolbar.IMMERSION) {
                    layoutParams.topMargin = h5TitleBar.getToolbarHeight();
                } else if (h5TitleBar.getCurrentType() == H5Toolbar.IMMERSION_OVERLAY) {
                    layoutParams.topMargin = 0;
                }
            } else {
                h5TitleBar.setVisibility(View.GONE);
                layoutParams.topMargin = 0;
            }
            view.setLayoutParams(layoutParams);
        }
    }
}
