package com.cyriria.parajournal;

/**
 * Permission definition used by Google Maps.
 */
public final class Manifest {

    /**
     * The nested class named permission gives the reference form Manifest.permission.MAPS_RECEIVE.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cyriria.parajournal.permission.MAPS_RECEIVE";
    }
}
