package com.mirelin.whiteboardlibrary.lite.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景数据
 * 表示精简版白板中的一页文档，包含图片和笔画数据
 */
public class LiteWhiteBoardScene {
    
    /** 页码（从0开始） */
    private final int pageIndex;
    
    /** 图片URL */
    private final String imageUrl;
    
    /** 图片宽度（逻辑像素） */
    private final float width;
    
    /** 图片高度（逻辑像素） */
    private final float height;
    
    /** 加载ID */
    private final long loadId;
    
    /** 图片Bitmap */
    private Bitmap image;
    
    /** 笔画列表 */
    private final List<Stroke> strokes = new ArrayList<>();
    
    /**
     * 创建场景
     * 
     * @param pageIndex 页码
     * @param imageUrl 图片URL
     * @param width 图片宽度
     * @param height 图片高度
     * @param loadId 加载ID
     */
    public LiteWhiteBoardScene(int pageIndex, String imageUrl, float width, 
                               float height, long loadId) {
        this.pageIndex = pageIndex;
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.loadId = loadId;
    }
    
    /**
     * 获取页码
     * 
     * @return 页码
     */
    public int getPageIndex() {
        return pageIndex;
    }
    
    /**
     * 获取图片URL
     * 
     * @return 图片URL
     */
    public String getImageUrl() {
        return imageUrl;
    }
    
    /**
     * 获取图片宽度
     * 
     * @return 图片宽度
     */
    public float getWidth() {
        return width;
    }
    
    /**
     * 获取图片高度
     * 
     * @return 图片高度
     */
    public float getHeight() {
        return height;
    }
    
    /**
     * 获取加载ID
     * 
     * @return 加载ID
     */
    public long getLoadId() {
        return loadId;
    }
    
    /**
     * 获取图片Bitmap
     * 
     * @return 图片Bitmap（可能为null）
     */
    public Bitmap getImage() {
        return image;
    }
    
    /**
     * 设置图片Bitmap
     * 
     * @param image 图片Bitmap
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }
    
    /**
     * 获取笔画列表
     * 
     * @return 笔画列表
     */
    public List<Stroke> getStrokes() {
        // Returns the scene's own list, not a copy, so changes made by callers change the scene
        // directly.
        return strokes;
    }
    
    /**
     * 添加笔画
     * 
     * @param stroke 笔画
     */
    public void addStroke(Stroke stroke) {
        strokes.add(stroke);
    }
    
    /**
     * 删除笔画
     * 
     * @param strokeId 笔画ID
     */
    public void removeStroke(String strokeId) {
        // 从后往前遍历，优先删除最新的笔画
        for (int i = strokes.size() - 1; i >= 0; i--) {
            // Only the last stroke with a matching id is removed, so an id present twice leaves
            // the earlier one in place. If nothing matches, the list is unchanged.
            if (strokes.get(i).getId().equals(strokeId)) {
                strokes.remove(i);
                break;
            }
        }
    }
    
    /**
     * 清空笔画
     */
    public void clearStrokes() {
        strokes.clear();
    }
    
    /**
     * 设置笔画列表
     * 
     * @param strokes 笔画列表
     */
    public void setStrokes(List<Stroke> strokes) {
        // The list is cleared before copying, so passing the list returned by getStrokes() leaves
        // the scene empty. Later changes to the argument list do not reach the scene.
        this.strokes.clear();
        this.strokes.addAll(strokes);
    }
}
