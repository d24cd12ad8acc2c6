package com.jalreza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
