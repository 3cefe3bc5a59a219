/*
 * Holds the package-scoped permission name used for receiving C2D messages.
 */
package com.alsanix.indiantvlive;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alsanix.indiantvlive.permission.C2D_MESSAGE";
    }
}
