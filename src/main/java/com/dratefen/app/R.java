package com.dratefen.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background_color = 2131099677;
        public static int ic_banner_background = 2131099751;
        public static int ic_channel_background = 2131099752;
        public static int ic_launcher_background = 2131099753;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131230839;
        public static int ic_channel_foreground = 2131230946;
        public static int ic_launcher_foreground = 2131230950;
        public static int ic_stat_name = 2131230959;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_banner = 2131689472;
        public static int ic_banner_foreground = 2131689473;
        public static int ic_channel = 2131689474;
        public static int ic_launcher = 2131689475;
        public static int ic_launcher_round = 2131689476;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820573;
        public static int connection_error_message = 2131820615;
        public static int connection_error_title = 2131820616;
        public static int dialog_exit_button_confirm = 2131820620;
        public static int dialog_exit_button_dismiss = 2131820621;
        public static int dialog_exit_message = 2131820622;
        public static int dialog_title = 2131820623;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_App_Starting = 2131886652;
        public static int Theme_MacFree = 2131886681;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017153;
        public static int data_extraction_rules = 2132017154;
        public static int network_security_config = 2132017155;

        private xml() {
        }
    }
}
