package com.taltario.apteam.smarthome.config;

/**
 * 功能開關設定
 */
public class FeatureFlags {

    // Mock 模式
    public static boolean mockEnabled = false;

    // 自動重試機制
    public static boolean autoRetry = true;

    // SSL 憑證驗證
    public static boolean sslVerify = true;
}
