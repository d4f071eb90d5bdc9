/*
 * Stand-in for Google Play services, which no registry here serves: a connected node.
 */
package com.google.android.gms.wearable;

/**
 * Only an id.
 */
public class Node {
	private final String id;

	public Node(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
