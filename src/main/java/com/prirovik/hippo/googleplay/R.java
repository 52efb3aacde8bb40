package com.prirovik.hippo.googleplay;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131492903;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131361794;
        public static final int ic_launcher_round = 2131361797;

        private mipmap() {
        }
    }
}
