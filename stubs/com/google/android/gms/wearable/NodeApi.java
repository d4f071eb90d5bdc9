/*
 * Stand-in for Google Play services, which no registry here serves: lists the other connected
 * nodes of the client's network.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
	public static class GetConnectedNodesResult {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		List<Node> nodes = new ArrayList<Node>();
		for (GoogleApiClient peer : client.getConnectedPeers()) {
			nodes.add(new Node(peer.nodeId));
		}
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
	}
}
