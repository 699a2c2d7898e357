package com.example.askdiseasenetone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
