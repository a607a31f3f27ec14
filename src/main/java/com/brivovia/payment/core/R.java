package com.brivovia.payment.core;

public final class R {

    private R() {

    }

    /**
     * 索引id
     */
    public static final class id {

        /**
         * header顶部bar
         */
        public static final int fragment_header_container = 2131165330;

        /**
         * content容器
         */
        public static final int fragment_content_container = 2131165329;

        /**
         * 返回
         */
        public static final int iv_back = 2131165343;

        /**
         * 标题tv
         */
        public static final int tv_title = 2131165451;

        /**
         * 关闭页面
         */
        public static final int iv_close = 2131165344;


        public static final int tv = 2131165447;

        /**
         * 状态布局
         */
        public static final int state_layout = 2131165420;

        /**
         * loading bar
         */
        public static final int progress_bar = 2131165382;

        /**
         * 错误布局
         */
        public static final int ll_error = 2131165354;

        /**
         * 重试
         */
        public static final int btn_retry = 2131165271;

        /**
         * error 分隔 view
         */
        public static final int v_divider = 2131165457;

        /**
         * error 内容提示
         */
        public static final int tv_error_tips = 2131165450;

        /**
         * errro 提示tv
         */
        public static final int tv_content_tips = 2131165449;

        /**
         * dialog button
         */
        public static final int btn_confirm = 2131165265;

        /**
         * dialog button
         */
        public static final int btn_cancel = 2131165264;

        /**
         * excute dialog
         */
        public static final int btn_dialog = 2131165266;

        /**
         * jump back to main page
         */
        public static final int btn_exit = 2131165267;


        public static final int btn_jump_fragment_one = 2131165268;


        public static final int btn_back = 2131165263;


        public static final int iv_progress = 2131165345;


        public static final int tv_content = 2131165448;

    }

    /**
     * layout
     */
    public static final class layout {

        /**
         * dialog容器页
         */
        public static final int base_dialog_fragment_wrapper_normal = 2131361820;

        /**
         * 容器页
         */
        public static final int base_fragment_wrapper_normal = 2131361821;

        /**
         * 首页
         */
        public static final int main_fragment = 2131361845;

        /**
         * header布局
         */
        public static final int base_title_bar = 2131361822;

        /**
         * 带有progress顶部bar的webview
         */
        public static final int page_webview = 2131361861;

        /**
         * 第一页面
         */
        public static final int sub_fragment_one = 2131361866;

        /**
         * alert dialog
         */
        public static final int common_alert_dialog = 2131361830;

        /**
         * progress dialog
         */
        public static final int common_progress_dialog = 2131361832;

        /**
         * fragment dialog
         */
        public static final int dialog_fragment_one = 2131361834;

        /**
         * design dialog
         */
        public static final int common_design_dialog = 2131361831;

    }

    public static final class drawable {

        /**
         * header 返回icon
         */
        public static final int title_back_icon = 2131099830;

        /**
         * header 关闭icon
         */
        public static final int title_close_icon = 2131099831;

        /**
         * progress bar drawable
         */
        public static final int webview_progressbar = 2131099834;

        /**
         * progress dialog背景
         */
        public static final int bg_progress_dialog_content = 2131099737;

        /**
         * dialog
         */
        public static final int bg_dialog_content = 2131099735;

        /**
         * dialog button背景
         */
        public static final int bg_dialog_btn = 2131099734;

        /**
         * progress dialog
         */
        public static final int ic_progress_dialog = 2131099809;

        /**
         * design dialog背景
         */
        public static final int design_dialog_bg = 2131099790;

        /**
         * 圆角dialog button
         */
        public static final int bg_round_btn = 2131099738;

        /**
         * 网络错误icon
         */
        public static final int ic_network_error = 2131099803;

        /**
         * header bar drawable
         */
        public static final int bg_header_bar = 2131099736;

    }

}
