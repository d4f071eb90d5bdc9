/*
 * Stand-in for Google Play services, which no registry here serves: each connected client is a node
 * of one in-process Wearable network, one network per application (a phone and its watch).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.MessageApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Joins the client to an in-process network shared per application context, and connect() calls
 * each onConnected with a null bundle before returning, unlike Play services, which connects
 * asynchronously and reports later.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static final Map<Context, List<GoogleApiClient>> NETWORKS = new WeakHashMap<Context, List<GoogleApiClient>>();
	private static final AtomicInteger LAST_NODE_ID = new AtomicInteger();

	public final String nodeId = Integer.toHexString(LAST_NODE_ID.incrementAndGet());
	public final List<MessageApi.MessageListener> listeners = new CopyOnWriteArrayList<MessageApi.MessageListener>();
	private final List<GoogleApiClient> network;
	private final List<ConnectionCallbacks> callbacks;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		synchronized (NETWORKS) {
			List<GoogleApiClient> network = NETWORKS.get(context.getApplicationContext());
			if (network == null) {
				network = new CopyOnWriteArrayList<GoogleApiClient>();
				NETWORKS.put(context.getApplicationContext(), network);
			}
			this.network = network;
		}
		this.callbacks = callbacks;
	}

	public void connect() {
		if (network.contains(this)) {
			return;
		}
		network.add(this);
		for (ConnectionCallbacks callback : callbacks) {
			callback.onConnected(null);
		}
	}

	public void disconnect() {
		network.remove(this);
	}

	public boolean isConnected() {
		return network.contains(this);
	}

	/**
	 * The other connected clients of this client's network, or none while it is not connected.
	 */
	public List<GoogleApiClient> getConnectedPeers() {
		List<GoogleApiClient> peers = new ArrayList<GoogleApiClient>();
		if (isConnected()) {
			peers.addAll(network);
			peers.remove(this);
		}
		return peers;
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored and build() accepts none, whereas Play services throws when no API
		 * was added.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}
}
