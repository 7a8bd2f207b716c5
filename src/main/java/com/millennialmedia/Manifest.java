/*
 * Gives this package a Manifest.permission.C2D_MESSAGE constant holding that string.
 */
package com.millennialmedia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drararen.edgy.permission.C2D_MESSAGE";
    }
}
