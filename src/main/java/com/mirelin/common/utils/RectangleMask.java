/*
 * Draws a partly see-through dark overlay across the whole view with a clear rectangular window,
 * outlined by a stroked border. onDraw calls drawRectangle first, which computes videoRect and
 * strokes it, then drawMask, which reads that same videoRect to punch the hole, so the call order
 * matters.
 */
package com.mirelin.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

public class RectangleMask extends View {

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private Rect videoRect = new Rect();

    /**
     * ARGB colors; alpha 0x88 keeps content beneath partly visible.
     */
    private int maskColor = 0x88000000;
    private int boxBorderColor = 0x88FF9403;
    private int boxBorderWidth = 4;

    private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public RectangleMask(Context context) {
        super(context);
    }

    public RectangleMask(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RectangleMask(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void drawRectangle(Canvas canvas){

        // Only left and top add padding; on a 1080x1920 view with no padding the window is (40,
        // 80, 1040, 1840).
        videoRect.left = getPaddingLeft() + 40;
        videoRect.top = getPaddingTop()+80;
        videoRect.right = getWidth()-40;
        videoRect.bottom = getHeight()-80;

        //画框
        paint.setStrokeWidth(boxBorderWidth);
        paint.setColor(boxBorderColor);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(videoRect,paint);
    }

    /**
     * The stroke straddles the rectangle edge, so its outer half lies under the mask and is
     * darkened.
     */
    private void drawMask(Canvas canvas){
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(bitmap);

        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawRect(0,0, getWidth(), getHeight(),  paint);

        // CLEAR sets covered pixels to fully transparent, cutting the window out of the offscreen
        // fill.
        paint.setXfermode(xfermode);
        cacheCanvas.drawRect(videoRect, paint);


        // The paint is shared, so clearing the mode stops the next frame's border and fill from
        // erasing pixels.
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRectangle(canvas);

        drawMask(canvas);
    }
}
