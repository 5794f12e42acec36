/*
 * Declares this package's C2D_MESSAGE permission name as a constant.
 */
package com.lanrevo.nestletv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanrevo.nestletv.permission.C2D_MESSAGE";
    }
}
