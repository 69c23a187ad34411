package com.mirelin.whiteboardlibrary.lite.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mirelin.whiteboardlibrary.lite.model.DrawingTool;
import com.mirelin.whiteboardlibrary.lite.model.Stroke;

import java.util.ArrayList;
import java.util.List;

public class DrawingCanvasView extends View {

    private static final String TAG = "[DrawingCanvas]";

    // All strokes
    private final List<Stroke> strokes = new ArrayList<>();
    
    // Current stroke being drawn
    private Stroke currentStroke;
    
    // Drawing state
    private boolean isEnabled = false;
    private DrawingTool currentTool = DrawingTool.HAND;
    private int currentColor = Color.BLUE;
    private float lineWidth = 3f;
    private String currentUserId = "";
    
    // Bitmap cache holding all committed strokes (base layer)
    private Bitmap cachedBitmap;
    private Canvas cachedCanvas;
    private boolean shouldUpdateCache = true;
    
    // Reusable Paint object to avoid repeated allocations during drawing
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Listeners
    private OnStrokeAddedListener onStrokeAddedListener;
    private OnStrokeErasedListener onStrokeErasedListener;

    public interface OnStrokeAddedListener {
        void onStrokeAdded(Stroke stroke);
    }

    public interface OnStrokeErasedListener {
        void onStrokeErased(String strokeId);
    }

    public DrawingCanvasView(Context context) {
        super(context);
        init();
    }

    public DrawingCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawingCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Configure reusable Paint for stroke rendering
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setDrawingEnabled(boolean enabled) {
        this.isEnabled = enabled;
        Log.i(TAG, "isEnabled=" + enabled);
    }

    public void setCurrentTool(DrawingTool tool) {
        this.currentTool = tool;
        Log.i(TAG, "currentTool=" + tool);
    }

    public void setCurrentColor(int color) {
        this.currentColor = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    public void setOnStrokeAddedListener(OnStrokeAddedListener listener) {
        this.onStrokeAddedListener = listener;
    }

    public void setOnStrokeErasedListener(OnStrokeErasedListener listener) {
        this.onStrokeErasedListener = listener;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public DrawingTool getCurrentTool() {
        return currentTool;
    }

    /**
     * Add a stroke
     */
    public void addStroke(Stroke stroke) {
        strokes.add(stroke);
        shouldUpdateCache = true;
        invalidate();
    }

    /**
     * Remove a stroke by ID
     */
    public void removeStroke(String strokeId) {
        for (int i = strokes.size() - 1; i >= 0; i--) {
            if (strokes.get(i).getId().equals(strokeId)) {
                strokes.remove(i);
                shouldUpdateCache = true;
                invalidate();
                break;
            }
        }
    }

    /**
     * Clear all strokes
     */
    public void clearAll() {
        strokes.clear();
        currentStroke = null;
        recycleCachedBitmap();
        shouldUpdateCache = true;
        invalidate();
    }

    /**
     * Replace all strokes with the given list
     */
    public void reloadStrokes(List<Stroke> newStrokes) {
        strokes.clear();
        strokes.addAll(newStrokes);
        currentStroke = null;
        recycleCachedBitmap();
        shouldUpdateCache = true;
        invalidate();
    }

    /**
     * Get a copy of all strokes
     */
    public List<Stroke> getStrokes() {
        return new ArrayList<>(strokes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled || currentTool == DrawingTool.HAND) {
            return false;
        }

        // Multi-touch: cancel current stroke
        if (event.getPointerCount() > 1) {
            if (currentStroke != null && currentTool == DrawingTool.PEN) {
                currentStroke = null;
                invalidate();
            }
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (currentTool == DrawingTool.PEN) {
                    startDrawing(x, y);
                } else if (currentTool == DrawingTool.ERASER) {
                    performErase(x, y);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (currentTool == DrawingTool.PEN) {
                    continueDrawing(x, y);
                } else if (currentTool == DrawingTool.ERASER) {
                    performErase(x, y);
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (currentTool == DrawingTool.PEN) {
                    finishDrawing();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (currentTool == DrawingTool.PEN) {
                    currentStroke = null;
                    invalidate();
                }
                return true;
        }

        return false;
    }

    private void startDrawing(float x, float y) {
        PointF normalizedPoint = normalizePoint(x, y);
        
        List<PointF> initialPoints = new ArrayList<>();
        initialPoints.add(normalizedPoint);
        
        currentStroke = new Stroke(initialPoints, currentColor, lineWidth, currentUserId);
        invalidate();
    }

    private void continueDrawing(float x, float y) {
        if (currentStroke == null) return;
        
        PointF normalizedPoint = normalizePoint(x, y);
        currentStroke.addPoint(normalizedPoint);
        invalidate();
    }

    private void finishDrawing() {
        if (currentStroke == null) return;
        
        if (currentStroke.getPoints().isEmpty()) {
            currentStroke = null;
            return;
        }
        
        strokes.add(currentStroke);
        Stroke finishedStroke = currentStroke;
        currentStroke = null;
        
        shouldUpdateCache = true;
        
        if (onStrokeAddedListener != null) {
            onStrokeAddedListener.onStrokeAdded(finishedStroke);
        }
        
        invalidate();
    }

    private void performErase(float x, float y) {
        PointF normalizedPoint = normalizePoint(x, y);
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        
        float threshold = 15f;
        
        for (int i = strokes.size() - 1; i >= 0; i--) {
            Stroke stroke = strokes.get(i);
            if (stroke.containsPoint(normalizedPoint, canvasWidth, canvasHeight, threshold)) {
                String strokeId = stroke.getId();
                strokes.remove(i);
                shouldUpdateCache = true;
                invalidate();
                
                if (onStrokeErasedListener != null) {
                    onStrokeErasedListener.onStrokeErased(strokeId);
                }
                break;
            }
        }
    }

    private PointF normalizePoint(float x, float y) {
        float width = getWidth();
        float height = getHeight();
        
        if (width <= 0 || height <= 0) {
            return new PointF(0, 0);
        }
        
        return new PointF(x / width, y / height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;
        
        // Update cached stroke bitmap if needed (saves cost of re-rendering all strokes)
        if (shouldUpdateCache) {
            updateCachedBitmap(width, height);
            shouldUpdateCache = false;
        }
        
        // Draw cached stroke bitmap as base layer
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
        }
        
        // Draw current in-progress stroke directly on canvas
        if (currentStroke != null) {
            drawStroke(canvas, currentStroke, width, height);
        }
    }

    private void updateCachedBitmap(int width, int height) {
        // Create or resize cached bitmap
        if (cachedBitmap == null || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            recycleCachedBitmap();
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cachedCanvas = new Canvas(cachedBitmap);
        } else {
            cachedBitmap.eraseColor(Color.TRANSPARENT);
        }
        
        // Render all strokes into cached bitmap with anti-aliasing for smooth curves
        for (Stroke stroke : strokes) {
            drawStroke(cachedCanvas, stroke, width, height);
        }
    }

    private void drawStroke(Canvas canvas, Stroke stroke, int width, int height) {
        Path path = stroke.createPath(width, height);
        
        strokePaint.setColor(stroke.getColor());
        strokePaint.setStrokeWidth(stroke.getWidth());
        
        canvas.drawPath(path, strokePaint);
    }

    private void recycleCachedBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
            cachedCanvas = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleCachedBitmap();
        shouldUpdateCache = true;
    }
}
