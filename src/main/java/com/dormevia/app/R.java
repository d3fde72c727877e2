package com.dormevia.app;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_background = 2131099759;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131886108;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886132;
        public static int default_web_client_id = 2131886156;
        public static int gcm_defaultSenderId = 2131886176;
        public static int google_api_key = 2131886180;
        public static int google_app_id = 2131886181;
        public static int google_crash_reporting_api_key = 2131886182;
        public static int google_storage_bucket = 2131886183;
        public static int notification_channel_description = 2131886362;
        public static int notification_channel_name = 2131886363;
        public static int project_id = 2131886369;
        public static int tab_nodes = 2131886386;
        public static int tab_profile = 2131886387;
        public static int tab_score = 2131886388;
        public static int tab_store = 2131886389;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_DormeVia = 2131952185;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132082689;
        public static int data_extraction_rules = 2132082690;
    }
}
