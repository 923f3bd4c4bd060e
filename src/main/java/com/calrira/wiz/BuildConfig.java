package com.calrira.wiz;

public final class BuildConfig {
    public static final String APPLICATION_ID = "io.github.example.calrira";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.0-4558";
    public static final int VERSION_CODE = 4558;
}
