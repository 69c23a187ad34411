/*
 * A view that outlines its own bounds with a 3px yellow stroke. invisible() hides it while keeping
 * its place in the layout.
 */
package com.mirelin.pianostudy.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 相机对焦框
 */
public class CameraRect extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the rectangle's edge, so the 1px inset keeps most of it inside
        // the view instead of half of it being clipped.
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
    }

    public void invisible() {
        setVisibility(View.INVISIBLE);
    }
}
