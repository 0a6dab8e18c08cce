package xyz.syrenix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "xyz.syrenix.app";
    public static final int VERSION_CODE = 14;
    public static final String VERSION_NAME = "2.2.0";
    public static final String API_BASE_URL = "https://quizsite.example/api/v1/";
    public static final String SITE_BASE_URL = "https://quizsite.example";
}
