/*
 * Stand-in for Google Play services' Result: every answer carries a Status.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
