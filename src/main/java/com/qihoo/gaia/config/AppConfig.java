package com.qihoo.gaia.config;

/**
 * Build-wide constants.
 */
public class AppConfig {
    /** Schema version of skin.db, the same as HelloOrmlite.db. */
    public static final int DATABASE_VERSION = 9;
}
