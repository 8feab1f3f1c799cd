/*
 * Mutable holder for one exchange's request details, response and certificate list, with no logic
 * beyond get and set; setters store values as given, so null stays null and arrays and lists are
 * shared by reference.
 */
package app.auth.session;

import com.torrovik.asap.protocol.ResponseWrapper;

import org.bouncycastle.asn1.x509.Certificate;

import java.util.List;

/**
 * Holds the state of a single ASAP exchange session.
 */
public class ExchangeSession {
    /**
     * These five strings start null and stay so until their setters run; nothing here checks them.
     */
    public String header;
    public String method;
    public String uri;
    public String token;
    public String requestId;
    /**
     * Both start at zero; setTimeout accepts any value, negative included.
     */
    public long timestamp;
    public long timeout;
    public byte[] body;
    public ResponseWrapper responseWrapper;
    public byte[] responseBody;
    /**
     * Holds BouncyCastle X.509 certificates.
     */
    public List<Certificate> hostDatas;

    /**
     * Leaves every field at its Java default: null references and zero longs.
     */
    public ExchangeSession() {
    }

    // The argument is not used; same as the no-argument constructor.
    public ExchangeSession(int i) {
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the stored array itself, so a caller changing its bytes changes the session's body
     * too.
     */
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
            this.timeout = timeout;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public ResponseWrapper getResponseWrapper() {
        return responseWrapper;
    }

    public void setResponseWrapper(ResponseWrapper responseWrapper) {
        this.responseWrapper = responseWrapper;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Certificate> getHostDatas() {
        return hostDatas;
    }

    public void setHostDatas(List<Certificate> hostDatas) {
        this.hostDatas = hostDatas;
    }
}
