package com.velvolix.casting;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
