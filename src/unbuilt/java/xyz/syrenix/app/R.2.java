package xyz.syrenix.app;

/**
 * Resource ids for the drawables, mipmaps, strings and styles this project defines.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int t20_logo = 0x7f06007a;
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e0001;
        public static int default_web_client_id = 0x7f0e001f;
        public static int google_api_key = 0x7f0e0057;
        public static int google_app_id = 0x7f0e0058;
        public static int project_id = 0x7f0e0098;
        public static int gcm_defaultSenderId = 0x7f0e0056;
        public static int google_crash_reporting_api_key = 0x7f0e0059;
        public static int google_storage_bucket = 0x7f0e005a;
        private string() {}
    }

    public static final class style {
        public static int Theme_SYRENIX = 0x7f0f002f;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
        private mipmap() {}
    }
}
