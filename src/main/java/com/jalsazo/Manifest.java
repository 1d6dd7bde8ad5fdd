/*
 * Declares the app's own C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.jalsazo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jalsazo.permission.C2D_MESSAGE";
    }
}
