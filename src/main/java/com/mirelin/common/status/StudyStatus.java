/*
 * Learning progress of a study item: not started, in progress, finished.
 */
package com.mirelin.common.status;

public enum StudyStatus {
    /*
    初始状态
     */
    initial,
    /*
        已开始学习
     */
    training,
    /*
     完成学习
     */
    finish,
}
