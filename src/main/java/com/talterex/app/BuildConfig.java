package com.talterex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talterex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "1.5.1";
    public static final String API_BASE_URL = "https://api.lockservice.example/api/";
    public static final boolean FIREBASE_CONFIGURED = false;
}
