package com.bellatix.appupdate;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_update_background_downloading = 2131820574;
        public static int app_update_click_hint = 2131820575;
        public static int app_update_continue_downloading = 2131820577;
        public static int app_update_download_completed = 2131820580;
        public static int app_update_download_error = 2131820581;
        public static int app_update_start_download = 2131820583;
        public static int app_update_start_download_hint = 2131820584;
        public static int app_update_start_downloading = 2131820585;

        private string() {
        }
    }

    public static final class xml {
        public static int app_update_file = 2132017152;

        private xml() {
        }
    }
}
