package com.lorvilin.zwt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
