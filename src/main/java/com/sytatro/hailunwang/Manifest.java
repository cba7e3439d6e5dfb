package com.sytatro.hailunwang;

public final class Manifest {
    /**
     * Each constant holds the full platform permission name as its value.
     */
    public static final class permission {
        /**
         * Allows the caller to perform cross-user operations not restricted to
         * the current user.
         */
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
