package com.torrovik.asap.protocol.request;

import lombok.ToString;

/**
 * Request with no operation of its own: it makes the client drain the pending host data
 * exchanges (GET/SETDATAEXCHANGE) and completes with no response.
 */
@ToString
public class ExchangeRequest extends Request {

	public ExchangeRequest() {
	}
}
