package com.jalsazo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
