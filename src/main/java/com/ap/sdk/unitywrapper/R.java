package com.ap.sdk.unitywrapper;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int ap_unity_webview_close = 2131099731;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ap_unity_closeBtn = 2131165213;
        public static final int ap_unity_progressBar = 2131165214;
        public static final int ap_unity_title = 2131165215;
        public static final int ap_unity_webview = 2131165216;

        private id() {
        }
    }

    public static final class layout {
        public static final int ap_unity_webview = 2131296283;

        private layout() {
        }
    }
}
