package com.mirelin.common.status;

/**
 * Display modes for a page: base, room or course.
 */
public enum PageStatus {
    base,//普通模式
    room,//级联模式
    course,//课时模式
}
