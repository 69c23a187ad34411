package com.cc.web.container;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int h5_9f9f9f = 2131034215;

        public static int h5_white = 2131034219;

        public static int h5_444444 = 2131034214;

        public static int h5_f2f2f2 = 2131034218;

        public static int h5_colorAccent = 2131034217;
        public static int orange = 2131034883;
        public static int transparent = 2131034968;
        public static int web_btn_color = 2131034970;

        public static int h5_2f2f2f = 2131034213;

        public static int h5_blue = 2131034216;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int bar_height = 2131099733;

        public static int dp_48 = 2131099796;

        public static int title_bar_height = 2131100454;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int circle_white_bg = 2131165331;
        public static int h5_dialog_bg = 2131165341;

        public static int h5_close_icon = 2131165340;
        public static int h5_icon_qr_save = 2131165342;
        public static int h5_icon_qr_share = 2131165343;

        /** back */
        public static int h5_title_back = 2131165344;

        /** back white */
        public static int h5_title_back_white = 2131165345;

        /** close */
        public static int h5_title_close = 2131165346;

        /** close white */
        public static int h5_title_close_white = 2131165347;

        /** 右侧帮助 */
        public static int h5_title_help = 2131165348;

        /** 右侧帮助 */
        public static int h5_title_help_white = 2131165349;

        /** 右侧更多 */
        public static int h5_title_more = 2131165350;

        /** 右侧更多 */
        public static int h5_title_more_white = 2131165351;

        public static int web_circle_btn = 2131165546;
        public static int web_circle_outline = 2131165547;
    }

    public static final class id {
        private id() {
        }

        public static int btn_back = 2131230831;
        public static int btn_cancel = 2131230832;
        public static int btn_ok = 2131230851;
        public static int btn_reload = 2131230854;
        public static int content = 2131230893;
        public static int dialog_loading_view = 2131230925;

        public static int h5_custom_container = 2131231001;

        public static int left_button = 2131231058;
        public static int left_button2 = 2131231059;
        public static int left_button2_text = 2131231060;
        public static int left_button_text = 2131231061;
        public static int loading_image = 2131231076;
        public static int messageTextView = 2131231107;
        public static int progressBar1 = 2131231210;

        public static int right_button = 2131231245;
        public static int right_button_image = 2131231246;
        public static int right_button_more = 2131231247;
        public static int right_button_text = 2131231248;

        public static int tipTextView = 2131231376;
        public static int titleTextView = 2131231380;
        public static int toolbar = 2131231388;

        public static int h5_loading_title_bar = 2131231002;
        public static int h5_state_view = 2131231003;
        public static int h5_title_bar = 2131231004;
        public static int h5_web_view = 2131231005;
        public static int icon_tips = 2131231018;
        public static int toolbar_line = 2131231389;
        public static int toolbar_title = 2131231390;
        public static int tv_cpu_info = 2131231430;
        public static int tv_lost_package = 2131231436;
        public static int tv_memory_info = 2131231438;
        public static int tv_net_info = 2131231439;
        public static int tv_remote_delay = 2131231441;
        public static int tv_remote_kbs = 2131231442;
        public static int tv_remote_lost_package = 2131231443;
        public static int tv_remote_quality = 2131231444;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_h5 = 2131427357;

        public static int dialog_confirm = 2131427392;
        public static int dialog_layout_statistics = 2131427393;
        public static int dialog_layout_view = 2131427394;
        public static int empty_page_layout = 2131427400;
        public static int fragment_h5 = 2131427404;
        public static int loading_dialog = 2131427415;
        public static int loading_view = 2131427416;

        public static int titlebar_h5 = 2131427512;
        public static int toolbar_h5 = 2131427513;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int kefu_default = 2131623999;
        public static int web_empty = 2131624024;
    }

    public static final class string {
        private string() {
        }

        public static int btn_back = 2131820582;

        public static int bx_h5_container_open_recorder_permission = 2131820586;

        public static int contact_msg = 2131820624;

        public static int device_title = 2131820637;

        public static int dialog_msg = 2131820645;

        public static int dialog_title = 2131820646;

        public static int empty_msg = 2131820658;
        public static int icon_back = 2131820677;
        public static int icon_close = 2131820678;
        public static int icon_help = 2131820680;
        public static int icon_more = 2131820681;
        public static int open_failed = 2131820837;
        public static int reload = 2131820944;
        public static int remote_title = 2131820946;
        public static int app_name = 2131820574;
    }

    public static final class style {
        private style() {
        }

        public static int HyBirdDialogAlert = 2131886372;

        /** 自定义Dialog style */
        public static int MyDialogStyle = 2131886393;
    }
}
