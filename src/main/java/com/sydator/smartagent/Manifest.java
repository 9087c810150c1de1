package com.sydator.smartagent;

/**
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sydator.smartagent.permission.C2D_MESSAGE";
    }
}
