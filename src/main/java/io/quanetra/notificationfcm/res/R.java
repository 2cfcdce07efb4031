package io.quanetra.notificationfcm.res;

/**
 * The resources of this library for direct manipulation.
 */
public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_stat_notification = 2131231237;

        private drawable() {}
    }
}
