package io.quanetra.notificationicons.res;

/**
 * The resources of this library for direct manipulation.
 */
public final class R {
    private R() {}
}
