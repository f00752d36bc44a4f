/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.norvolin.callscreen;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvolin.callscreen.permission.C2D_MESSAGE";
    }
}
