package com.renvirix;

/**
 * Written by hand: this build has no Android Gradle plugin to generate it.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.renvirix";
    public static final String APPLICATION_TYPE = "TeamFox";
    /** The backend, which stubs/backend serves on this machine. */
    public static final String API_URL = "http://localhost:8765/";
    public static final boolean SKIP_EXPIRATION_CHECKS = false;
}
