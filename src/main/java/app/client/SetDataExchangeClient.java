/*
 * Builds, sends and checks one signed SetDataExchange request that carries a host and port.
 * exchange calls buildRequest, which serializes the request into XML and signs it with a hash
 * keyed by the encrypted random. It then hands the XML to the ExchangeClient and passes the reply
 * to parseResponse. parseResponse checks structure, error code and id before calling verifySign,
 * which checks the reply against the encryptedRandom that buildRequest saved, so buildRequest has
 * to run before any reply is parsed.
 */
package app.client;

import java.util.List;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.SetDataExchangeRequest;
import com.torrovik.asap.protocol.SetDataExchangeResponse;
import com.torrovik.asap.protocol.Tail;

import app.crypto2.CryptoProvider;

import errors.ProtocolException;
import errors.ResponseCodeException;

import sdk.exceptions.CardException;
import sdk.exceptions.SdkException;

import util.DebugLog;
import util.Hex;

public class SetDataExchangeClient<F extends IField> {
	public static final String logTag = "com.torrovik.asap.client.j";
	
	public final Context context;
	public final String clientId;
	public final CryptoProvider signer;
	public final ExchangeClient<F> exchanger;
	// The response is signed with the same key as the request, so verifySign needs it too.
	public String encryptedRandom;
	
	public SetDataExchangeClient(@NonNull Context context, CryptoProvider signer, long timeout) {
		this.context = context;
		// The id is fetched once per instance, so every request built by this client carries the
		// same id, and parseResponse rejects a reply whose head id differs.
		this.clientId = RequestIdStore.nextRequestId(context);
		this.exchanger = new ExchangeClient<F>(timeout);
		this.signer = signer;
	}
	
	@NonNull 
	public final SetDataExchangeResponse parseResponse(ResponseWrapper<F> response) throws SdkException {
		
		if(response == null) {
			throw new ProtocolException("Response is null", 0);
		}
		
		if(response.getHead() == null || response.getTail() == null) {
			throw new ProtocolException("Response head or tail empty", 0);
		}
		
		// A nonzero tail error code, for example 5, fails with "response code = 5" before the id
		// or signature is looked at.
		if(response.getTail().getError() != 0) {
			throw new ResponseCodeException(String.format("SetDataExchange not successful, response code = %d", response.getTail().getError()), 0);
		}
		
		// The ids are compared ignoring case, so "AB12" in the reply matches a client id of
		// "ab12".
		if(clientId.compareToIgnoreCase(response.getHead().getId()) != 0) {
			throw new ProtocolException("Ids not equals", 0);
		}
		
		verifySign(response);
		
		// Only a reply that passed every check above is turned into a SetDataExchangeResponse.
		FieldsDeserializer deserializer = new FieldsDeserializer();
		return deserializer.deserialize(response, SetDataExchangeResponse.class);
	}
	
	public final String buildRequest(String host, int port, Authenticator.AuthRandoms authRandoms) throws SdkException {
		Head head = new Head("0.2.6:2.1", 
				 			 authRandoms.getRandom(), 
				 			 ExchangeState.SETDATAEXCHANGE, 
				 			 clientId);
		
		List<F> sdeRequest = new FieldsSerializer().serialize(new SetDataExchangeRequest(host, port));
		Body<F> body = new Body<F>(sdeRequest);
		
		// The field is stored here because verifySign, which runs later from parseResponse, reads
		// it rather than taking it as a parameter.
		encryptedRandom = authRandoms.getEncryptedRandom();
		// The tail starts with an empty sign; the hash is then computed over the request's XML
		// body and written into the tail as hex.
		Tail tail = new Tail("");
		RequestWrapper<F> request = new RequestWrapper<F>(head, body, tail);
		
		byte[] signBytes = signer.computeHash(authRandoms.getEncryptedRandom(), request.xmlBody());
		request.getTail().setSign(Hex.toHex(signBytes));
		
		return request.toXmlString();
	}
	
	public final void verifySign(ResponseWrapper<F> response) throws SdkException {
		String sign = response.getTail().getSign();
		if(sign == null || sign.isEmpty()) {
			throw new ProtocolException("Response sign empty", 0);
		}
		
		boolean isVerify = signer.verifyHash(encryptedRandom, response.xmlBody(), sign);
		if(!isVerify) {
			throw new ProtocolException("Response sign incorrect", 0);
		}
	}
	
	@NonNull 
	public SetDataExchangeResponse exchange(String host, int port, Authenticator.AuthRandoms authRandoms, Transport transport) throws SdkException {
		String xmlRequest = buildRequest(host, port, authRandoms);
		ResponseWrapper<F> xmlResponse;
		// A CardException is logged as a timeout and passed on to the caller.
		try { 
			xmlResponse = this.exchanger.exchange(context, xmlRequest, transport);
		} catch(CardException e) { 
			// Logs the configured timeout in milliseconds.
			DebugLog.verbose(context, logTag, String.format("Exchanger exchange %d timeout!", exchanger.getTimeoutMillis()));
			throw e;
		}
		return parseResponse(xmlResponse);
	}
	
	/**
	 * Closes only the underlying ExchangeClient; the client id and saved random are kept.
	 */
	public void reset() {
		exchanger.close();
	}
}
