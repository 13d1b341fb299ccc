package com.tortetor.flo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
