/*
 * Stand-in for Google Play services, which no registry here serves: the result of a failed
 * connection, which the in-process data layer never gives.
 */
package com.google.android.gms.common;

/**
 * Carries no error code.
 */
public class ConnectionResult {
}
