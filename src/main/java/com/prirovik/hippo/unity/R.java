package com.prirovik.hippo.unity;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher = 0x7f0a0002;
        public static final int ic_launcher_round = 0x7f0a0005;
        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0c0027;
        private string() {}
    }

    private R() {}
}
