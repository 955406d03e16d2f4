package com.syrelio.logging;

public final class R {
    public static final class drawable {
        public static final int icon = 2131165558;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131623992;

        private string() {
        }
    }

    private R() {
    }
}
