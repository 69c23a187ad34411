/*
 * Holds one stroke as a list of points in image coordinates, with its color, width, timestamp and
 * user id. It turns those points into drawable and hit-testable geometry and into JSON. createPath
 * scales the points by the per-axis image scale and smooths them with midpoint quadratic curves.
 * containsPoint builds on that path: it outlines it with the stroke width and intersects the
 * outline with a square around the tap. toJson and fromJson form the sync wire format, and the
 * color travels as a six-digit hex string through colorToHex and hexToColor.
 */
package com.mirelin.whiteboardlibrary.lite.model;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔画数据模型
 * 表示一条完整的笔画，包含路径点、颜色、粗细等信息
 */
public class Stroke {
    
    /** 笔画ID */
    private final String id;
    
    /** 路径点列表（逻辑坐标） */
    private final List<PointF> points;
    
    /** 颜色值（ARGB格式） */
    private final int color;
    
    /** 笔画粗细（逻辑像素） */
    private final float width;
    
    /** 创建时间戳 */
    private final long timestamp;
    
    /** 用户ID */
    private final String userId;
    
    /**
     * 创建笔画
     * 
     * @param id 笔画ID
     * @param points 路径点列表
     * @param color 颜色值
     * @param width 笔画粗细
     * @param timestamp 时间戳
     * @param userId 用户ID
     */
    public Stroke(String id, List<PointF> points, int color, float width, 
                  long timestamp, String userId) {
        this.id = id;
        // The list is stored as passed in, not copied. The caller and addPoint therefore share one
        // list, and later changes on either side show up in any path or JSON built afterwards.
        this.points = points;
        this.color = color;
        this.width = width;
        this.timestamp = timestamp;
        this.userId = userId;
    }
    
    /**
     * 创建新笔画（自动生成ID和时间戳）
     * 
     * @param points 路径点列表
     * @param color 颜色值
     * @param width 笔画粗细
     * @param userId 用户ID
     */
    public Stroke(List<PointF> points, int color, float width, String userId) {
        // A random UUID string gives each locally drawn stroke an id that removeStroke and erase
        // messages can match. The time is taken in milliseconds when the object is built, not when
        // drawing ends.
        this(UUID.randomUUID().toString(), points, color, width, 
             System.currentTimeMillis(), userId);
    }
    
    /**
     * 获取笔画ID
     * 
     * @return 笔画ID
     */
    public String getId() {
        return id;
    }
    
    /**
     * 获取路径点列表
     * 
     * @return 路径点列表
     */
    public List<PointF> getPoints() {
        return points;
    }
    
    /**
     * 获取颜色值
     * 
     * @return 颜色值（ARGB格式）
     */
    public int getColor() {
        return color;
    }
    
    /**
     * 获取笔画粗细
     * 
     * @return 笔画粗细（逻辑像素）
     */
    public float getWidth() {
        return width;
    }
    
    /**
     * 获取时间戳
     * 
     * @return 时间戳（毫秒）
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * 获取用户ID
     * 
     * @return 用户ID
     */
    public String getUserId() {
        return userId;
    }
    
    /**
     * 添加路径点
     * 
     * @param point 路径点
     */
    public void addPoint(PointF point) {
        // Appends to the shared list, which is the only mutable part of a stroke; id, color and
        // width stay as first set.
        points.add(point);
    }
    
    /**
     * 创建Android Path对象，应用图片缩放
     * 使用二次贝塞尔曲线平滑连接点
     * 
     * @param scaleX 图片X轴缩放比例
     * @param scaleY 图片Y轴缩放比例
     * @return 用于绘制的Path对象
     */
    public Path createPath(float scaleX, float scaleY) {
        Path path = new Path();
        
        // With no points the result is an empty path, so containsPoint then works on empty bounds
        // and an empty outline.
        if (points.isEmpty()) {
            return path;
        }
        
        // 第一个点
        PointF firstPoint = points.get(0);
        float x0 = firstPoint.x * scaleX;
        float y0 = firstPoint.y * scaleY;
        path.moveTo(x0, y0);
        
        // 如果只有一个点，添加一个小圆点
        if (points.size() == 1) {
            // The radius comes from the unscaled width, so a single-point dot keeps the same size
            // for any scaleX or scaleY. The circle is added as its own contour after the moveTo.
            path.addCircle(x0, y0, width / 2, Path.Direction.CW);
            return path;
        }
        
        // 使用二次贝塞尔曲线连接中间点
        for (int i = 1; i < points.size(); i++) {
            PointF currentPoint = points.get(i);
            PointF prevPoint = points.get(i - 1);
            
            float currentX = currentPoint.x * scaleX;
            float currentY = currentPoint.y * scaleY;
            float prevX = prevPoint.x * scaleX;
            float prevY = prevPoint.y * scaleY;
            
            // 计算相邻两点的中点
            float midX = (currentX + prevX) / 2;
            float midY = (currentY + prevY) / 2;
            
            // Worked trace at scale 1 with points (0,0),(10,0),(20,10): moveTo(0,0); i=1 gives
            // lineTo(5,0); i=2 gives quadTo(10,0, 15,5); the closing lineTo reaches (20,10). Each
            // inner point is a control point and the curve passes through the midpoints, which
            // rounds corners without overshooting them.
            if (i == 1) {
                // 第一段：从起点到中点
                path.lineTo(midX, midY);
            } else {
                // 后续段：以前一个点为控制点的二次贝塞尔曲线
                path.quadTo(prevX, prevY, midX, midY);
            }
        }
        
        // 最后一个点
        PointF lastPoint = points.get(points.size() - 1);
        // The loop ends at the last midpoint, so this straight segment carries the path on to the
        // actual final point.
        path.lineTo(lastPoint.x * scaleX, lastPoint.y * scaleY);
        
        return path;
    }
    
    /**
     * 判断笔画是否包含指定点
     * 用于橡皮擦的点击测试
     * 
     * @param point 测试点（逻辑坐标）
     * @param scaleX 图片X轴缩放比例
     * @param scaleY 图片Y轴缩放比例
     * @param threshold 命中阈值（像素）
     * @return 如果包含返回true，否则返回false
     */
    public boolean containsPoint(PointF point, float scaleX, float scaleY, float threshold) {
        // 创建路径
        Path path = createPath(scaleX, scaleY);
        
        // 计算路径边界，并按笔画宽度和阈值向外扩展作为裁剪区域
        RectF bounds = new RectF();
        // Exact bounds (true) include the curve bulges. Growing them by width plus threshold on
        // every side leaves room for the stroked outline, which reaches half the width beyond the
        // centerline.
        path.computeBounds(bounds, true);
        float width = this.width;
        bounds.inset(-(width + threshold), -(width + threshold));
        
        Region region = new Region();
        Region clip = new Region(
            (int) bounds.left,
            (int) bounds.top,
            (int) bounds.right,
            (int) bounds.bottom
        );
        // 开放路径没有填充区域，按笔画宽度描边后的轮廓作为命中区域
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Path outline = new Path();
        // getFillPath turns the centerline into the filled shape that a round-capped stroke of
        // this width would paint. setPath then gives a region covering that band. The width used
        // here is not multiplied by scaleX or scaleY.
        paint.getFillPath(path, outline);
        region.setPath(outline, clip);
        
        // 在点击点周围创建一个小区域进行测试
        float testX = point.x * scaleX;
        float testY = point.y * scaleY;
        // The test square has a half-side of (width + threshold) / 2, truncated to int. With width
        // 4 and threshold 20 that is 12, which gives a 24-pixel square centered on the scaled tap
        // point.
        int clickRadius = (int) ((this.width + threshold) / 2);
        int x = (int) testX;
        int y = (int) testY;
        // quickReject compares bounds only and cheaply rules out far taps. op with INTERSECT then
        // replaces region with the overlap and returns true when that overlap is non-empty, so the
        // region built above is spent by this one test.
        Region clickRegion = new Region(
            x - clickRadius,
            y - clickRadius,
            x + clickRadius,
            y + clickRadius
        );
        
        // 检查点击区域是否与路径有交集
        return !region.quickReject(clickRegion) && region.op(clickRegion, Region.Op.INTERSECT);
    }
    
    /**
     * 转换为JSON对象
     * 
     * @return JSON对象
     * @throws JSONException 如果序列化失败
     */
    public JSONObject toJson() throws JSONException {
        // Points are written as x/y objects in their stored, unscaled coordinates. pageIndex is
        // not part of this object.
        JSONObject json = new JSONObject();
        json.put("id", id);
        
        // 序列化路径点
        JSONArray pointsArray = new JSONArray();
        for (PointF point : points) {
            JSONObject pointJson = new JSONObject();
            pointJson.put("x", point.x);
            pointJson.put("y", point.y);
            pointsArray.put(pointJson);
        }
        json.put("points", pointsArray);
        
        // 序列化颜色（转换为#RRGGBB格式）
        json.put("color", colorToHex(color));
        
        json.put("width", width);
        json.put("timestamp", timestamp);
        json.put("userId", userId);
        
        return json;
    }
    
    /**
     * 从JSON对象创建笔画
     * 
     * @param json JSON对象
     * @return Stroke对象，如果解析失败返回null
     */
    public static Stroke fromJson(JSONObject json) {
        try {
            // Every field is required. A missing key or a non-numeric coordinate throws
            // JSONException, and the method then returns null rather than a partial stroke. Extra
            // keys such as pageIndex are ignored.
            String id = json.getString("id");
            
            // 反序列化路径点
            JSONArray pointsArray = json.getJSONArray("points");
            List<PointF> points = new ArrayList<>();
            for (int i = 0; i < pointsArray.length(); i++) {
                JSONObject pointJson = pointsArray.getJSONObject(i);
                float x = (float) pointJson.getDouble("x");
                float y = (float) pointJson.getDouble("y");
                points.add(new PointF(x, y));
            }
            
            // 反序列化颜色（从#RRGGBB格式转换）
            String colorStr = json.getString("color");
            // A color string that cannot be parsed does not reject the stroke, because hexToColor
            // substitutes blue.
            int color = hexToColor(colorStr);
            
            float width = (float) json.getDouble("width");
            long timestamp = json.getLong("timestamp");
            String userId = json.getString("userId");
            
            return new Stroke(id, points, color, width, timestamp, userId);
        } catch (JSONException e) {
            return null;
        }
    }
    
    /**
     * 将颜色值转换为十六进制字符串
     * 
     * @param color 颜色值
     * @return 十六进制字符串（#RRGGBB格式）
     */
    private static String colorToHex(int color) {
        // Only the low 24 bits are written, so alpha is not carried. For example, 0x80FF0000
        // becomes "#ff0000" and reads back through hexToColor as opaque 0xFFFF0000.
        return String.format("#%06x", color & 0xFFFFFF);
    }
    
    /**
     * 将十六进制字符串转换为颜色值
     * 
     * @param hex 十六进制字符串（#RRGGBB或#AARRGGBB格式）
     * @return 颜色值
     */
    private static int hexToColor(String hex) {
        try {
            // Any exception from Color.parseColor, such as IllegalArgumentException for an
            // unreadable string, falls through to the blue default.
            return Color.parseColor(hex);
        } catch (Exception e) {
            // 解析失败，返回默认蓝色
            return Color.BLUE;
        }
    }
}
