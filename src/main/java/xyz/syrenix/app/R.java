package xyz.syrenix.app;

/**
 * Resource ids for the drawables, mipmaps, strings and styles this project defines.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static int t20_logo = 2131099770;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_round = 2131427329;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623937;
        public static int default_web_client_id = 2131623967;
        public static int gcm_defaultSenderId = 2131624022;
        public static int google_api_key = 2131624023;
        public static int google_app_id = 2131624024;
        public static int google_crash_reporting_api_key = 2131624025;
        public static int google_storage_bucket = 2131624026;
        public static int project_id = 2131624088;

        private string() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;

        private xml() {
        }
    }

    public static final class style {
        public static int Theme_SYRENIX = 2131689519;

        private style() {
        }
    }
}
