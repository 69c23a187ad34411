/*
 * Toolbar that inflates its own layout: a title, two left buttons, a right button showing either a
 * glyph or an image, a "more" button and a divider. It pads its top by the status bar height.
 * setImmersionType sets its look. IMMERSION uses solid colors from a static palette chosen by the
 * static mode. IMMERSION_OVERLAY makes the background transparent, with white glyphs that carry
 * shadows. The palette and mode are shared by all instances, so their setters affect later
 * setImmersionType calls on any toolbar but do not repaint existing ones. H5TitleBarHelper reads
 * the views through the getters to fade their colors.
 */
package com.cc.web.container.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.cc.web.container.R;
import com.cc.web.container.util.StatusBarHelper;

public class H5Toolbar extends Toolbar {
	/**
	 * Solid style; stored in currentType and read by H5TitleBarHelper.showTitleBar to pick the
	 * content margin.
	 */
	public static final int IMMERSION = 0;
	public static final int IMMERSION_OVERLAY = 1;
	/**
	 * Opaque white, used for the title and button glyphs in the overlay style.
	 */
	public static final int IMMERSION_OVERLAY_COLOR = 0xffffffff;
	public static final int MODE_LIGHT = 0;
	public static final int MODE_DARK = 1;

	private TextView title;
	private View leftButton;
	private H5IconView leftButtonText;
	private View leftButton2;
	private H5IconView leftButton2Text;
	private View rightButton;
	private H5IconView rightButtonText;
	private ImageView rightButtonImage;
	private H5IconView rightButtonMore;
	private View vLine;
	/**
	 * Last value passed to setImmersionType, even one matching neither constant.
	 */
	private int currentType = IMMERSION;
	/**
	 * Static palette shared by every instance; changing it alters only later setImmersionType
	 * calls, not toolbars already styled.
	 */
	private static int immersionLightTitleColor = 0xff2f2f2f;
	private static int immersionLightBackgroundColor = 0xffffffff;
	private static int immersionDarkTitleColor = 0xffffffff;
	private static int immersionDarkBackgroundColor = 0xff282624;
	private static int immersionLightButtonColor = 0xff666666;
	private static int immersionDarkButtonColor = 0xffffffff;
	/**
	 * Shared mode: MODE_LIGHT picks the light palette, and any other value picks the dark one.
	 */
	private static int mode = MODE_LIGHT;

	public H5Toolbar(Context context) {
		super(context);
		init(context);
	}

	public H5Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public H5Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called from every constructor. Every view looked up here is later used without null checks,
	 * so the toolbar_h5 layout must provide them all.
	 */
	protected void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.toolbar_h5, this, true);
		title = findViewById(R.id.toolbar_title);
		leftButton = findViewById(R.id.left_button);
		leftButtonText = findViewById(R.id.left_button_text);
		leftButton2 = findViewById(R.id.left_button2);
		leftButton2Text = findViewById(R.id.left_button2_text);
		rightButton = findViewById(R.id.right_button);
		rightButtonImage = findViewById(R.id.right_button_image);
		rightButtonText = findViewById(R.id.right_button_text);
		rightButtonMore = findViewById(R.id.right_button_more);
		vLine = findViewById(R.id.toolbar_line);
		// Styles the new toolbar solidly with the current static mode and palette.
		setImmersionType(H5Toolbar.IMMERSION);
		ViewCompat.setElevation(this, 0);
		// Top padding equal to the status bar height keeps the bar's content clear of it;
		// getToolbarHeight counts the same height.
		setPadding(0, StatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
	}

	public void setImmersionType(int type) {
		currentType = type;
		if (type == IMMERSION) {
			// Radius 0 removes any shadow left over from the overlay style.
			leftButtonText.setShadowLayer(0, 0, 0, 0);
			leftButton2Text.setShadowLayer(0, 0, 0, 0);
			rightButtonText.setShadowLayer(0, 0, 0, 0);
			// Light style shows the divider; dark style hides it.
			if (mode == MODE_LIGHT) {
				setBackgroundColor(immersionLightBackgroundColor);
				setTitleColor(immersionLightTitleColor);
				setLineVisible(true);
				setLeftButtonColor(immersionLightButtonColor);
				setLeftButton2Color(immersionLightButtonColor);
				setRightButtonColor(immersionLightButtonColor);
			} else {
				setBackgroundColor(immersionDarkBackgroundColor);
				setTitleColor(immersionDarkTitleColor);
				setLineVisible(false);
				setLeftButtonColor(immersionDarkButtonColor);
				setLeftButton2Color(immersionDarkButtonColor);
				setRightButtonColor(immersionDarkButtonColor);
			}
		} else if (type == IMMERSION_OVERLAY) {
			setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			setTitleColor(IMMERSION_OVERLAY_COLOR);
			setLineVisible(false);
			setLeftButtonColor(IMMERSION_OVERLAY_COLOR);
			setLeftButton2Color(IMMERSION_OVERLAY_COLOR);
			setRightButtonColor(IMMERSION_OVERLAY_COLOR);
			// One dp converted to pixels for the shadow's vertical offset, e.g. 3px at density 3.
			float dy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
			leftButtonText.setShadowLayer(5f, 0, dy, 0x33000000);
			leftButton2Text.setShadowLayer(5f, 0, dy, 0x33000000);
			rightButtonText.setShadowLayer(5f, 0, dy, 0x33000000);
		}
	}

	@Override
	public void setTitle(int resId) {
		// 0 is ignored, so the current title is kept.
		if (resId != 0) {
			title.setText(resId);
		}
	}

	public void setTitle(String title) {
		// Null or empty titles are ignored, so this method cannot clear the title.
		if (!TextUtils.isEmpty(title)) {
			this.title.setText(title);
		}
	}

	public void setTitleColor(int color) {
		title.setTextColor(color);
	}

	/**
	 * resId is a string resource; a nonzero id also makes the left button visible, while 0 changes
	 * nothing.
	 */
	public void setLeftButtonText(int resId) {
		if (resId != 0) {
			leftButton.setVisibility(VISIBLE);
			leftButtonText.setText(resId);
		}
	}

	public void setLeftButtonListener(OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
	}

	public void setLeftButtonVisible(boolean visible) {
		if (visible) {
			leftButton.setVisibility(VISIBLE);
		} else {
			leftButton.setVisibility(GONE);
		}
	}

	public void setLeftButtonColor(int color) {
		leftButtonText.setTextColor(color);
	}

	public void setLeftButton2Text(int resId) {
		if (resId != 0) {
			leftButton2.setVisibility(VISIBLE);
			leftButton2Text.setText(resId);
		}
	}

	public void setLeftButton2Listener(OnClickListener onClickListener) {
		leftButton2.setOnClickListener(onClickListener);
	}

	public void setLeftButton2Color(int color) {
		leftButton2Text.setTextColor(color);
	}

	public void setLeftButton2Visible(boolean visible) {
		if (visible) {
			leftButton2.setVisibility(VISIBLE);
		} else {
			leftButton2.setVisibility(GONE);
		}
	}

	/**
	 * Switches the right button to image mode: glyph hidden, image shown; a 0 id changes nothing.
	 */
	public void setRightButtonImage(int res) {
		if (res != 0) {
			rightButton.setVisibility(VISIBLE);
			rightButtonText.setVisibility(GONE);
			rightButtonImage.setVisibility(VISIBLE);
			rightButtonImage.setImageResource(res);
		}
	}

	public void setRightButtonImage(Bitmap bitmap) {
		if (bitmap != null) {
			rightButton.setVisibility(VISIBLE);
			rightButtonText.setVisibility(GONE);
			rightButtonImage.setVisibility(VISIBLE);
			rightButtonImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Shows the glyph and hides the image, but does not change rightButton's own visibility;
	 * H5TitleBar makes it visible after calling this.
	 */
	public void setRightButtonText(int text) {
		rightButtonImage.setVisibility(GONE);
		rightButtonText.setVisibility(VISIBLE);
		rightButtonText.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButtonImage.setVisibility(GONE);
		rightButtonText.setVisibility(VISIBLE);
		rightButtonText.setText(text);
	}

	public void setRightButtonColor(int color) {
		rightButtonText.setTextColor(color);
	}

	public void setRightButtonVisible(boolean visible) {
		if (visible) {
			rightButton.setVisibility(VISIBLE);
		} else {
			rightButton.setVisibility(GONE);
		}
	}

	/**
	 * Showing the image also hides the glyph and shows the button; hiding only hides the image and
	 * leaves the glyph and button as they were.
	 */
	public void setRightButtonImageVisible(boolean visible) {
		if (visible) {
			rightButtonImage.setVisibility(VISIBLE);
			rightButtonText.setVisibility(GONE);
			rightButton.setVisibility(VISIBLE);
		} else {
			rightButtonImage.setVisibility(GONE);
		}
	}

	public void setRightButtonMoreVisible(boolean visible) {
		if (visible) {
			rightButtonMore.setVisibility(VISIBLE);
		} else {
			rightButtonMore.setVisibility(GONE);
		}
	}

	public void setRightButtonMoreListener(OnClickListener onClickListener) {
		rightButtonMore.setOnClickListener(onClickListener);
	}

	public void setRightButtonListener(OnClickListener onClickListener) {
		rightButton.setOnClickListener(onClickListener);
	}

	public void setLineVisible(boolean visible) {
		if (visible) {
			vLine.setVisibility(VISIBLE);
		} else {
			vLine.setVisibility(GONE);
		}
	}

	public TextView getTitleView() {
		return title;
	}

	public ImageView getRightButtonImage() {
		return rightButtonImage;
	}

	public TextView getRightButtonText() {
		return rightButtonText;
	}

	public TextView getLeftButtonText() {
		return leftButtonText;
	}

	public TextView getLeftButton2Text() {
		return leftButton2Text;
	}

	public int getCurrentType() {
		return currentType;
	}

	/**
	 * The dp_48 dimension plus the status bar height, matching the padding set in init. Example:
	 * 144px plus a 72px status bar gives 216px.
	 */
	public int getToolbarHeight() {
		return getResources().getDimensionPixelSize(R.dimen.dp_48) + StatusBarHelper.getStatusbarHeight(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Toolbar's own handling still runs, but returning false leaves the touch unconsumed, so
		// the parent can pass it to views beneath the bar. Taps on the bar's buttons are handled
		// by those child views first.
		super.onTouchEvent(event);
		return false;
	}

	public static int getImmersionLightTitleColor() {
		return immersionLightTitleColor;
	}

	public static void setImmersionLightTitleColor(int immersionLightTitleColor) {
		H5Toolbar.immersionLightTitleColor = immersionLightTitleColor;
	}

	public static int getImmersionLightBackgroundColor() {
		return immersionLightBackgroundColor;
	}

	public static void setImmersionLightBackgroundColor(int immersionLightBackgroundColor) {
		H5Toolbar.immersionLightBackgroundColor = immersionLightBackgroundColor;
	}

	public static int getImmersionDarkTitleColor() {
		return immersionDarkTitleColor;
	}

	public static void setImmersionDarkTitleColor(int immersionDarkTitleColor) {
		H5Toolbar.immersionDarkTitleColor = immersionDarkTitleColor;
	}

	public static int getImmersionDarkBackgroundColor() {
		return immersionDarkBackgroundColor;
	}

	public static void setImmersionDarkBackgroundColor(int immersionDarkBackgroundColor) {
		H5Toolbar.immersionDarkBackgroundColor = immersionDarkBackgroundColor;
	}

	public static int getImmersionLightButtonColor() {
		return immersionLightButtonColor;
	}

	public static void setImmersionLightButtonColor(int immersionLightButtonColor) {
		H5Toolbar.immersionLightButtonColor = immersionLightButtonColor;
	}

	public static int getImmersionDarkButtonColor() {
		return immersionDarkButtonColor;
	}

	public static void setImmersionDarkButtonColor(int immersionDarkButtonColor) {
		H5Toolbar.immersionDarkButtonColor = immersionDarkButtonColor;
	}

	/**
	 * Affects only later setImmersionType calls and the code that reads getMode; toolbars already
	 * styled keep their colors.
	 */
	public static void setMode(int mode) {
		H5Toolbar.mode = mode;
	}

	public static int getMode() {
		return mode;
	}
}
