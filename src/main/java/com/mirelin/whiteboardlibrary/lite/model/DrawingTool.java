package com.mirelin.whiteboardlibrary.lite.model;

/**
 * 绘画工具
 * 定义精简版白板支持的绘画工具类型
 */
public enum DrawingTool {
    
    /**
     * 平移工具
     * 用于拖动和缩放视图
     */
    HAND(0),
    
    /**
     * 画笔工具
     * 用于绘制笔画
     */
    PEN(1),
    
    /**
     * 橡皮擦工具
     * 用于擦除笔画
     */
    ERASER(2);
    
    /**
     * The explicit number stays fixed for each constant even if the constants are reordered,
     * unlike ordinal().
     */
    private final int value;
    
    DrawingTool(int value) {
        this.value = value;
    }
    
    /**
     * 获取工具的数值
     * 
     * @return 工具数值
     */
    public int getValue() {
        return value;
    }
}
