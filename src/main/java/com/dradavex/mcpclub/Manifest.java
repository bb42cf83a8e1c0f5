/*
 * Declares one permission-name string constant scoped to this package.
 */
package com.dradavex.mcpclub;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dradavex.mcpclub.permission.C2D_MESSAGE";
    }
}
