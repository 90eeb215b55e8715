package com.talrito.CalorieCount;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
