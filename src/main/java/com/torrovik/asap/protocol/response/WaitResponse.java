package com.torrovik.asap.protocol.response;

/**
 * Answer that asks the peer to wait: operation code 21 in field 25 and no fields of its own.
 */
public class WaitResponse extends Response {
	public WaitResponse() {
		super(21);
	}

	@Override
	public String toString() {
		return "WaitResponse()";
	}
}
