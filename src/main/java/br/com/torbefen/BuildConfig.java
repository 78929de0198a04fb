package br.com.torbefen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "br.com.torbefen";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "productionArm";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.0.3";
    // Fields from product flavor: production
    public static final String FLAVOR_environment = "production";
    // Fields from product flavor: arm
    public static final String FLAVOR_abi = "arm";
}
