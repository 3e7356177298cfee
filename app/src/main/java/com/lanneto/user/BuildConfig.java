package com.lanneto.user;

/**
 * Build flags. This is the user app, not the science (kepu) flavour.
 */
public final class BuildConfig {
    public static final boolean isKepu = false;
}
