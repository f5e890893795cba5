package uk.belrira.app;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_background = 0x7f040030;
        public static int window_background = 0x7f040035;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f060026;
        public static int ic_stat_belrira = 0x7f060027;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d0001;
        public static int notification_channel_alerts = 0x7f0d0052;
        public static int notification_channel_alerts_desc = 0x7f0d0053;
        public static int notification_channel_status = 0x7f0d0054;
        public static int notification_channel_status_desc = 0x7f0d0055;
        public static int widget_description = 0x7f0d0062;
        public static int widget_label = 0x7f0d0063;
        private string() {}
    }

    public static final class style {
        public static int Theme_Belrira = 0x7f0e002a;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f100000;
        public static int live_card_widget_info = 0x7f100002;
        private xml() {}
    }
}
