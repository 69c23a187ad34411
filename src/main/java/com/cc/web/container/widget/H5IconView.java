/*
 * Renders icon glyphs in a text view using a typeface loaded from the "fonts/h5_iconfont.ttf"
 * asset. One static Typeface is shared by every instance. It is loaded lazily on attach or on the
 * first getTypeface call. A static count of attached views clears it when the count returns to
 * zero.
 */
package com.cc.web.container.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class H5IconView extends AppCompatTextView {
	private static final String TAG = "H5IconView";
	/**
	 * Null until first loaded; onDetachedFromWindow sets it back to null once sReference reaches
	 * zero.
	 */
	private static Typeface sIconfont;
	/**
	 * Raised on each successful attach and lowered on each detach; not guarded for threads, so it
	 * relies on view callbacks running on the main thread.
	 */
	private static int sReference = 0;

	public H5IconView(Context context) {
		this(context, null, 0);
	}

	public H5IconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public H5IconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sIconfont == null) {
			try {
				sIconfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/h5_iconfont.ttf");
			} catch (Exception e) {
				// If the asset cannot be read, the view keeps its default typeface and is not
				// counted as attached.
				return;
			}
		}
		setTypeface(sIconfont);
		setIncludeFontPadding(false);
		sReference++;
	}

	@Override
	protected void onDetachedFromWindow() {
		setTypeface(null);
		sReference--;
		// release the shared font once no icon view is attached any more
		if (sReference == 0) {
			sIconfont = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public Typeface getTypeface() {
		// Reloads the font even while no view is attached, so a call after release creates a new
		// shared Typeface.
		if (sIconfont == null) {
			try {
				sIconfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/h5_iconfont.ttf");
			} catch (Exception e) {
			}
		}
		return sIconfont;
	}
}
