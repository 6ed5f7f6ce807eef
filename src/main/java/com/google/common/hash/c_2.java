package com.google.common.hash;

/**
 * The name of the remote config file, fetched from the config CDN's base URL by ConfigFile.
 */
public final class c_2 {
    public static final c_2 a = new c_2();

    public final String a() {
        return "config.json";
    }
}
