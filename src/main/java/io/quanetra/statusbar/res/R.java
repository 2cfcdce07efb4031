package io.quanetra.statusbar.res;

/**
 * The resources of this library for direct manipulation.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int fyber_background = 2131099799;
        public static int mintegral_background = 2131099913;
        public static int white_background = 2131099999;

        private color() {}
    }

    public static final class string {
        public static int notch_support = 2131886492;
        public static int notch_support_type = 2131886493;

        private string() {}
    }

    public static final class style {
        public static int CustomFyberFullscreen = 2131951793;
        public static int CustomMintegralFullscreen = 2131951794;
        public static int QuanetraActivityTheme = 2131951924;
        public static int QuanetraApplicationTheme = 2131951925;

        private style() {}
    }
}
