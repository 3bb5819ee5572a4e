package com.valritia.productions.gardenworld.maap;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
