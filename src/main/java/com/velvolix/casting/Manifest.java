package com.velvolix.casting;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package name com.velvolix.casting.
         */
        public static final String JPUSH_MESSAGE="com.velvolix.casting.permission.JPUSH_MESSAGE";
    }
}
