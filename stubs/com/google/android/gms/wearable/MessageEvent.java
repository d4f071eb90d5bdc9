/*
 * Stand-in for Google Play services, which no registry here serves: a message with its path and
 * the node that sent it.
 */
package com.google.android.gms.wearable;

/**
 * Carries no data bytes.
 */
public class MessageEvent {
	private final String path;
	private final String sourceNodeId;

	public MessageEvent(String path, String sourceNodeId) {
		this.path = path;
		this.sourceNodeId = sourceNodeId;
	}

	public String getPath() {
		return path;
	}

	public String getSourceNodeId() {
		return sourceNodeId;
	}
}
