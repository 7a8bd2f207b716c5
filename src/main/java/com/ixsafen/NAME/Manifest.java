/*
 * Publishes the same C2D_MESSAGE permission string as a constant here.
 */
package com.ixsafen.NAME;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drararen.edgy.permission.C2D_MESSAGE";
    }
}
