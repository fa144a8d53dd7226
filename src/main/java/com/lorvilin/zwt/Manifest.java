/*
 * Declares the app's custom push-message permission name as a string constant.
 */
package com.lorvilin.zwt;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorvilin.zwt.permission.JPUSH_MESSAGE";
    }
}
