/*
 * Base for every request type; it holds the RequestCallback whose methods receive a Response, a
 * WaitInfo state or a Throwable.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.response.Response;

import lombok.Getter;
import lombok.Setter;

public abstract class Request {

	@Getter
	@Setter
	private RequestCallback callback;

	@Override
	public String toString() {
		return "Request(callback=" + getCallback() + ")";
	}

	public enum WaitInfo {
		INIT, AUTH, XCHG
	}

	public interface RequestCallback {
		void onComplete(Response response);

		void onWait(WaitInfo value);

		void onError(Throwable error);
	}

}
