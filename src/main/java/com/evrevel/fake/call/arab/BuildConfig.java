package com.evrevel.fake.call.arab;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
