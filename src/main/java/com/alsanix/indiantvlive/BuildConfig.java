package com.alsanix.indiantvlive;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
