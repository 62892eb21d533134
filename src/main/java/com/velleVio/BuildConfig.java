package com.velleVio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
