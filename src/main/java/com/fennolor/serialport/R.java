package com.fennolor.serialport;

public final class R {
    public static final class string {
        public static final int app_name = 2131689600;

        private string() {
        }
    }

    private R() {
    }
}
