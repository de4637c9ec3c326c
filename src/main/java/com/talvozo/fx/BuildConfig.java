package com.talvozo.fx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
