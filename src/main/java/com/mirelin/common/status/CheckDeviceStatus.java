package com.mirelin.common.status;

/**
 * Steps of the device sound check, listed in the order the flow passes through them.
 */
public enum CheckDeviceStatus {
    /*
    STEP1 - 前置
    STEP2 - 测音，开始按键
    RECORD - 测音过程中页面
    STEP3 - 录音完成具体调试
    STEP4 - 最终结果
     */
    STEP1,
    STEP2,
    RECORD,
    STEP3,
    STEP4,
}
