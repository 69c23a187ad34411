/*
 * Frame layout that inflates the title bar layout and wraps the H5Toolbar inside it, passing
 * titles, listeners and button visibility through to it. setTitleBarType picks between the
 * transparent overlay style ("pure") and the solid style. In the solid style, button colors follow
 * H5Toolbar's static mode, and the back, close and right glyphs are then filled from TypeIcon.
 * refreshRightButton stores the right icon type and decides whether the right button shows a
 * glyph, an image or plain text.
 */
package com.cc.web.container.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cc.web.container.R;

public class H5TitleBar extends FrameLayout {
	private H5Toolbar toolbar;
	/**
	 * Last type given to refreshRightButton; setTitleBarType looks it up again so a restyle keeps
	 * the right glyph.
	 */
	private String rightIconType;
	private String rightScheme;

	public H5TitleBar(Context context) {
		super(context);
		init(context);
	}

	public H5TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public H5TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Runs from every constructor; toolbar stays null until it does, and every other method
	 * dereferences it.
	 */
	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.titlebar_h5, this, true);
		toolbar = findViewById(R.id.toolbar);
		initToolbar();
	}

	public void setTitle(String title) {
		toolbar.setTitle(title);
	}

	protected void initToolbar() {
		// The back tap reaches onBackPressed only when this view's context is an Activity; with
		// any other context the tap does nothing.
		toolbar.setLeftButtonListener(new OnClickListener() {
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).onBackPressed();
				}
			}
		});
	}

	/**
	 * These button colors are applied after setImmersionType and override the colors it set, so
	 * for "pure" the buttons end up in the light button color rather than the overlay white. Any
	 * other value, including null or "hide", gets the solid style.
	 */
	public void setTitleBarType(String type) {
		if (TextUtils.equals(type, "pure")) {
			toolbar.setImmersionType(H5Toolbar.IMMERSION_OVERLAY);
			toolbar.setLeftButtonColor(H5Toolbar.getImmersionLightButtonColor());
			toolbar.setLeftButton2Color(H5Toolbar.getImmersionLightButtonColor());
			toolbar.setRightButtonColor(H5Toolbar.getImmersionLightButtonColor());
		} else {
			toolbar.setImmersionType(H5Toolbar.IMMERSION);
			if (H5Toolbar.getMode() == H5Toolbar.MODE_LIGHT) {
				toolbar.setLeftButtonColor(H5Toolbar.getImmersionLightButtonColor());
				toolbar.setLeftButton2Color(H5Toolbar.getImmersionLightButtonColor());
				toolbar.setRightButtonColor(H5Toolbar.getImmersionLightButtonColor());
			} else {
				toolbar.setLeftButtonColor(H5Toolbar.getImmersionDarkButtonColor());
				toolbar.setLeftButton2Color(H5Toolbar.getImmersionDarkButtonColor());
				toolbar.setRightButtonColor(H5Toolbar.getImmersionDarkButtonColor());
			}
		}
		// A null Integer from TypeIcon means no glyph is known, so the existing text is left in
		// place.
		Integer leftButtonTypeIcon = TypeIcon.getTypeIcon(TypeIcon.BACK);
		if (leftButtonTypeIcon != null) {
			toolbar.setLeftButtonText(leftButtonTypeIcon);
		}
		Integer leftButton2TypeIcon = TypeIcon.getTypeIcon(TypeIcon.CLOSE);
		if (leftButton2TypeIcon != null) {
			toolbar.setLeftButton2Text(leftButton2TypeIcon);
		}
		// rightIconType is null until refreshRightButton has run; TypeIcon.getTypeIcon then
		// decides whether anything is set.
		Integer rightButtonTypeIcon = TypeIcon.getTypeIcon(rightIconType);
		if (rightButtonTypeIcon != null) {
			toolbar.setRightButtonText(rightButtonTypeIcon);
		}
	}

	/**
	 * The icon type wins. Otherwise the image path is taken only when both rightImage and
	 * rightScheme are non-empty. The String image helper only switches the toolbar to its image
	 * view; it does not load rightImage. With neither, the button is left unchanged, but both
	 * fields are still overwritten.
	 */
	public void refreshRightButton(String rightIconType, String rightImage, String rightScheme) {
		this.rightScheme = rightScheme;
		this.rightIconType = rightIconType;
		Integer rightButtonTypeIcon = TypeIcon.getTypeIcon(rightIconType);
		if (rightButtonTypeIcon != null) {
			setRightButtonText(rightButtonTypeIcon);
		} else if (!TextUtils.isEmpty(rightImage) && !TextUtils.isEmpty(rightScheme)) {
			setRightButtonImage(rightImage);
		}
	}

	public void refreshRightButton(String rightIconType) {
		// Nulls mean only a known icon type can change the button; rightScheme is cleared either
		// way.
		refreshRightButton(rightIconType, null, null, null);
	}

	/**
	 * The priority is glyph, then image, then text. Example: an unknown type, an empty image and
	 * the text "Share" make the button show "Share". If all three are missing, nothing visible
	 * changes.
	 */
	public void refreshRightButton(String rightIconType, String text, String rightImage, String rightScheme) {
		this.rightScheme = rightScheme;
		this.rightIconType = rightIconType;
		Integer rightButtonTypeIcon = TypeIcon.getTypeIcon(rightIconType);
		if (rightButtonTypeIcon != null) {
			setRightButtonText(rightButtonTypeIcon);
		} else if (!TextUtils.isEmpty(rightImage)) {
			setRightButtonImage(rightImage);
		} else if (!TextUtils.isEmpty(text)) {
			setRightButtonText(text);
		}
	}

	private void setRightButtonText(String text) {
		toolbar.setRightButtonText(text);
		toolbar.setRightButtonVisible(true);
	}

	/**
	 * The Integer from TypeIcon ends in TextView.setText(int), so it is used as a string resource
	 * id.
	 */
	private void setRightButtonText(int text) {
		toolbar.setRightButtonText(text);
		toolbar.setRightButtonVisible(true);
	}

	public void setRightButtonVisible(boolean visible) {
		toolbar.setRightButtonVisible(visible);
	}

	public void setCloseButtonVisible(boolean visible) {
		toolbar.setLeftButton2Visible(visible);
	}

	private void setRightButtonImage(int res) {
		toolbar.setRightButtonImage(res);
		toolbar.setRightButtonVisible(true);
	}

	private void setRightButtonImage(String rightImage) {
		toolbar.setRightButtonImageVisible(true);
	}

	public H5Toolbar getToolbar() {
		return toolbar;
	}

	public void setRightButtonListener(OnClickListener onClickListener) {
		toolbar.setRightButtonListener(onClickListener);
	}

	public void setCloseButtonListener(OnClickListener onClickListener) {
		toolbar.setLeftButton2Listener(onClickListener);
	}

	public String getRightIconType() {
		return rightIconType;
	}

	public int getToolbarHeight() {
		return toolbar.getToolbarHeight();
	}

	public int getCurrentType() {
		return toolbar.getCurrentType();
	}

}
