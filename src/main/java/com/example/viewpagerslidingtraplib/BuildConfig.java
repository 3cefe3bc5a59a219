package com.example.viewpagerslidingtraplib;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
