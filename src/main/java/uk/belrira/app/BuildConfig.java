package uk.belrira.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uk.belrira.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.4.0";

    public static final String API_BASE_URL = "https://api.app-backend.example";
    public static final String WS_BASE_URL = "https://api.app-backend.example";
}
