/*
 * Out-parameter for native calls: requestId starts at 0 and is read afterward.
 */
package io.agora.rtm.internal;

class RequestInfo {

	public RequestInfo() {
		requestId = 0L;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public long requestId;
}
