/*
 * Exposes the C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.drararen.edgy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drararen.edgy.permission.C2D_MESSAGE";
    }
}
