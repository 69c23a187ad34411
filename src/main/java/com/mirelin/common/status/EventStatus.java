package com.mirelin.common.status;

/**
 * Tracking events. The first group covers app launch, login, push registration and foreground or
 * background changes.
 */
public enum EventStatus {
    /*
          启动App
     */
    lanuch,
    /*
        登录成功
     */
    login_success,
    /*
        开启推送
     */
    did_register_push,
    /*
        SDK获取clientId成功
     */
    did_register_cid,
    app_enter_background,//回后台
    app_enter_foreground,//回前台
    /*
        推送信息通过Web界面打开
     */
    push_page,
    /*
        H5界面打开页面
     */
    open_web,

    /**
     * From here on, classroom events: room, score sheet, whiteboard, stars, media, and connection
     * or login failures.
     */
    join_room,
    upload_music_score,
    switch_music_score,
    sync_music_score,
    switch_appliance,
    close_zhifa,
    request_open_zhifa,
    receive_open_zhifa_req,
    agree_open_zhifa,
    reject_open_zhifa,
    show_practise,
    add_star,
    receive_star,
    capture_music_score,
    mute,
    mirror,
    reset_room,
    retry_join_whiteboard,
    exit_room,
    exception,
    show_course,//显示课程界面
    camera_ready,//打开摄像头
    teacher_joined,//老师加入
    teacher_leave,//老师离开
    connection_lost,//连接失败
    connection_interrupted,//连接中断
    switch_whiteboard,//切换白板
    enable_pen,//画笔
    ring_bell,//呼叫老师
    switch_video,//切换摄像头
    join_whiteboard_fail,//加入白板失败
    rtm_login_fail,//rtm 登陆失败
    rtc_error,//RTC 失败
    ;

}
