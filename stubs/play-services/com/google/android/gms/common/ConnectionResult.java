/*
 * Stand-in for the Google Play services class of this name, which no registry here serves. It
 * holds only the members that the SDK calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
