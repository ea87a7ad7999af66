package com.garlavik.hongbao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
