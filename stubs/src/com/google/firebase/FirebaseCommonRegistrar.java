package com.google.firebase;

/** Stand-in for firebase-common's registrar, whose safeValue the served package keeps private. */
public final class FirebaseCommonRegistrar {
    /** Makes a value safe for a name/version pair: each {@code /} becomes {@code _}. */
    public static String safeValue(String value) {
        return value.replace('/', '_');
    }
}
