package io.quanetra.notification.res;

/**
 * The resources of this library for direct manipulation.
 */
public final class R {
    private R() {}

    public static final class color {
        public static int background = 2131099698;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689475;
        public static int ic_launcher_large = 2131689478;

        private mipmap() {}
    }

    public static final class style {
        public static int UnityThemeSelectorQuanetra = 2131952025;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132082692;

        private xml() {}
    }
}
