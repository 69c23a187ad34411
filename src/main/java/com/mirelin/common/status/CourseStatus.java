package com.mirelin.common.status;

/**
 * Course states in time order, from waiting to ended.
 */
public enum  CourseStatus {
    Waiting,//等待状态
    UpComping,//即将开始
    Start,//可以进入教室
    End//已结束。
}
