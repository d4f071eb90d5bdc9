/*
 * Stand-in for Google Play services' Wearable API, which no registry here serves: an in-process
 * data layer whose nodes are the connected GoogleApiClients.
 */
package com.google.android.gms.wearable;

public class Wearable {
	public static final Object API = new Object();
	public static final MessageApi MessageApi = new MessageApi();
	public static final NodeApi NodeApi = new NodeApi();
}
