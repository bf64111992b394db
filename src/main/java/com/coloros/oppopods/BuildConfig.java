package com.coloros.oppopods;

public final class BuildConfig {
    public static final int VERSION_CODE = 14007002;
    public static final String VERSION_NAME = "14.7.2";
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.coloros.oppopods";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ballPallExportAall";
    public static final String FLAVOR_b = "ball";
    public static final String FLAVOR_product = "pall";
    public static final String FLAVOR_region = "export";
    public static final String FLAVOR_apilevel = "aall";
}
