/*
 * Teacher presence in a class, from not yet arrived to exited.
 */
package com.mirelin.common.status;

public enum TeacherStatus {
    UnComing,
    InRoom,
    Halfway,//老师中途离开了
    OutRoom,//退出教室
}
