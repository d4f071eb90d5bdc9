/*
 * Stand-in for Google Play services, which no registry here serves: delivers a message to the
 * listeners of the target node's client on the main thread.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Delivers only to peers of the same in-process network, on the main thread, and drops the data
 * bytes, which Play services passes with each message.
 */
public class MessageApi {
	public interface MessageListener {
		void onMessageReceived(MessageEvent messageEvent);
	}

	public static class SendMessageResult {
		private final Status status;

		SendMessageResult(Status status) {
			this.status = status;
		}

		public Status getStatus() {
			return status;
		}
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		for (final GoogleApiClient peer : client.getConnectedPeers()) {
			if (peer.nodeId.equals(nodeId)) {
				final MessageEvent event = new MessageEvent(path, client.nodeId);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						for (MessageListener listener : peer.listeners) {
							listener.onMessageReceived(event);
						}
					}
				});
				return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(Status.SUCCESS)));
			}
		}
		return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(Status.TARGET_NODE_NOT_CONNECTED)));
	}

	public void addListener(GoogleApiClient client, MessageListener listener) {
		client.listeners.add(listener);
	}

	public void removeListener(GoogleApiClient client, MessageListener listener) {
		client.listeners.remove(listener);
	}
}
