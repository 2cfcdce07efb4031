package io.quanetra.client.res;

/**
 * The resources of this library for direct manipulation.
 */
public final class R {
    private R() {}
}
