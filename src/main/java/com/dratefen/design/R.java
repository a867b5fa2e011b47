package com.dratefen.design;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int app_update_dialog_default = 2131230840;
        public static int icon_playing = 2131230961;
        public static int qr = 2131231111;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_downloading = 2131820572;
        public static int app_update_close = 2131820576;
        public static int app_update_dialog_new = 2131820578;
        public static int app_update_dialog_new_size = 2131820579;
        public static int app_update_latest_version = 2131820582;
        public static int app_update_update = 2131820586;
        public static int btn_full_screen = 2131820594;
        public static int btn_retry = 2131820595;
        public static int btn_search = 2131820596;
        public static int btn_settings = 2131820597;
        public static int canceled = 2131820605;
        public static int category_list_no_data = 2131820606;
        public static int category_list_no_more = 2131820607;
        public static int confirm = 2131820614;
        public static int dismiss = 2131820624;
        public static int first_run_loading_wait = 2131820700;
        public static int has_cancel_download = 2131820701;
        public static int home_error_config_message = 2131820703;
        public static int home_error_node_message = 2131820704;
        public static int home_last_update_row_right_tip = 2131820705;
        public static int home_last_update_row_title = 2131820706;
        public static int home_title = 2131820707;
        public static int home_watched_history_row_right_tip = 2131820708;
        public static int home_watched_history_row_title = 2131820709;
        public static int install = 2131820713;
        public static int loading_wait = 2131820715;
        public static int remote_init_url_des = 2131820887;
        public static int search_hint = 2131820888;
        public static int search_ing = 2131820889;
        public static int search_input_error = 2131820890;
        public static int search_no_data = 2131820892;
        public static int search_qr_tip = 2131820893;
        public static int search_qr_warning = 2131820894;
        public static int settings_app_right_tip = 2131820899;
        public static int settings_auto_boot_run_tip = 2131820900;
        public static int settings_auto_boot_run_title = 2131820901;
        public static int settings_auto_tv_tip = 2131820902;
        public static int settings_auto_tv_title = 2131820903;
        public static int settings_download_desc = 2131820904;
        public static int settings_download_title = 2131820905;
        public static int settings_history_clear = 2131820906;
        public static int settings_history_title = 2131820907;
        public static int settings_play_input_hint = 2131820908;
        public static int settings_play_input_tip = 2131820909;
        public static int settings_play_node_desc = 2131820910;
        public static int settings_play_node_title = 2131820911;
        public static int settings_play_request_config_btn = 2131820928;
        public static int settings_play_request_error = 2131820912;
        public static int settings_play_request_tip = 2131820913;
        public static int settings_play_source_title = 2131820929;
        public static int settings_play_switch_error = 2131820914;
        public static int settings_play_switch_success = 2131820915;
        public static int settings_private_mode_desc = 2131820916;
        public static int settings_private_mode_private = 2131820917;
        public static int settings_private_mode_public = 2131820918;
        public static int settings_private_mode_tip = 2131820919;
        public static int settings_private_mode_title = 2131820920;
        public static int settings_remote_install_app_content_btn = 2131820921;
        public static int settings_remote_install_app_content_tip = 2131820922;
        public static int settings_remote_install_app_tip = 2131820923;
        public static int settings_remote_install_app_title = 2131820924;
        public static int settings_title = 2131820925;
        public static int settings_tv_node_desc = 2131820926;
        public static int settings_tv_node_title = 2131820927;
        public static int tv_block_message = 2131820939;
        public static int tv_category_name = 2131820940;
        public static int tv_no_data = 2131820941;
        public static int update = 2131820942;
        public static int update_description_title = 2131820943;
        public static int update_size_tv = 2131820944;
        public static int update_title = 2131820945;
        public static int update_title_2 = 2131820946;
        public static int update_title_downloading = 2131820947;

        private string() {
        }
    }
}
