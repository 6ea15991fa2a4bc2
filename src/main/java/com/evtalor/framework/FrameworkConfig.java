/*
 * Immutable-by-default settings copied from a ConfigBuilder. setReleaseMode sets four flags at
 * once, and the other fields keep their builder defaults.
 */
package com.evtalor.framework;

import android.os.Environment;

/**
 * Frame 框架设置
 */
public class FrameworkConfig {
    /** 是否启用调试（默认：true） */
    private boolean debug;
    /** 是否启用日志（默认：true） */
    private boolean logEnabled;
    /** 缓存目录 */
    private String cacheDir;
    /** 记录网络请求日志（默认：false） */
    private boolean networkLog;
    /** 记录崩溃日志（默认：true） */
    private boolean crashReport;
    /** 缓存超时时间（单位：毫秒,默认：1分钟） */
    private long cacheTimeout;
    /** 最大缓存寿命（单位：毫秒,默认：10分钟） */
    private long maxCacheAge;
    /** 是否为生产模式 */
    private boolean releaseMode;
    /** 是否启用缓存 */
    private boolean cacheEnabled;

    /**
     * Copies every builder field as it is at build() time. Later changes to the builder do not
     * reach this instance.
     */
    public FrameworkConfig(ConfigBuilder builder) {
        this.debug = builder.debug;
        this.logEnabled = builder.logEnabled;
        this.cacheDir = builder.cacheDir;
        this.networkLog = builder.networkLog;
        this.crashReport = builder.crashReport;
        this.cacheTimeout = builder.cacheTimeout;
        this.maxCacheAge = builder.maxCacheAge;
        this.releaseMode = builder.releaseMode;
        this.cacheEnabled = builder.cacheEnabled;
    }

    /**
     * 是否启用调试
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * The only setter, so debug can still change after the config is built.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 获取缓存路径
     */
    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * 是否记录网络日志
     */
    public boolean isNetworkLog() {
        return networkLog;
    }

    /**
     * 是否记录崩溃日志
     */
    public boolean isCrashReport() {
        return crashReport;
    }

    /**
     * 获取缓存超时时间
     */
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    /**
     * 获取最大缓存寿命
     */
    public long getMaxCacheAge() {
        return maxCacheAge;
    }

    /**
     * 是否为生产模式
     */
    public boolean isReleaseMode() {
        return releaseMode;
    }

    /**
     * 是否启用缓存
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * 配置建造者
     */
    public static class ConfigBuilder {
        private boolean debug;
        private boolean logEnabled;
        /**
         * Defaults to an "exampleapp" folder under external storage, computed when the builder is
         * created.
         */
        private String cacheDir = Environment.getExternalStorageDirectory() + "/exampleapp";
        private boolean networkLog;
        private boolean crashReport;
        /** 缓存超时时间（单位：毫秒,默认：1分钟） */
        private long cacheTimeout = 60000;
        /** 最大缓存寿命（单位：毫秒,默认：10分钟） */
        private long maxCacheAge = 600000;
        private boolean releaseMode;
        private boolean cacheEnabled = true;

        /**
         * 设置是否为生产模式
         */
        public ConfigBuilder setReleaseMode(boolean b) {
            this.releaseMode = b;
            if (b) {
                this.debug = true;
                this.logEnabled = true;
                this.networkLog = false;
                this.crashReport = true;
            } else {
                this.debug = false;
                this.logEnabled = false;
                this.networkLog = true;
                this.crashReport = false;
            }
            return this;
        }

        /**
         * Each call returns a new config from the builder's current values.
         */
        public FrameworkConfig build() {
            return new FrameworkConfig(this);
        }
    }
}
