/*
 * A 6000-character script would go out as three 2500-character chunks, the last holding 1000.
 */
package com.cc.web.container.core;

/**
 * Descriptions:长脚本执行协议处理。
 */
public class LongScript {

    public static final int THRESHHOLD = 5000;//长脚本阈值 超过这个范围需要分片发送出去
    public static final int CHUNK_SIZE = 2500;//分片的大小
}
