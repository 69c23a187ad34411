/*
 * Subclass of the SDK's WhiteboardView that only forwards the two usual Android view constructors,
 * so it can be built in code or from layout XML.
 */
package com.mirelin.whiteboardlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.herewhite.sdk.WhiteboardView;

public class WhiteBoardView extends WhiteboardView {
    public WhiteBoardView(Context context) {
        super(context);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
