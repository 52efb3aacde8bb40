package com.prirovik.hippo;

public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }
        public static final int ic_launcher = 2131361794;
        public static final int ic_launcher_round = 2131361797;
    }
}
