/*
 * Holds the settings for one HTTP request: connection fields, an optional body and two parameter
 * lists. Entries go either straight into params or into pairs as KeyValue objects. normalizePairs
 * reorders pairs through StringPairSorter, and applyPairs then appends pairs onto params, so call
 * them in that order. Fields are public and the getters return the live objects.
 */
package net.jalvovia;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.pos.device.StringPairSorter;
import logging.Logger;

public class HttpRequest {

    public int retryCount = 0;
    public String host = "192.168.0.1";
    public int port = 8888;
    public int timeout = 60;
    public List<NameValuePair> params = new ArrayList<NameValuePair>();
    public List<KeyValue> pairs = new ArrayList<KeyValue>();
    public String proxy = null;
    public boolean secure = false;

    public String body = null;

    /**
     * applyPairs routes every pair through here, so each one logs a trace.
     */
    public final void addParam(String key, String value) {
        Logger.trace(getClass(), "addParam");
        params.add(new BasicNameValuePair(key, value));
    }

    public void addParams(String key, String value) {
        Logger.trace(getClass(), "addParams");
        pairs.add(new KeyValue(key, value));
    }



    /**
     * Empties both lists, including params that applyPairs already filled.
     */
    public void clearParams() {
        Logger.trace(getClass(), "clearParams");
        params.clear();
        pairs.clear();
    }



    public String getBody() {
        return body;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public List<KeyValue> getPairs() {
        return pairs;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getProxy() {
        return proxy;
    }

    /**
     * Appends pairs onto params without clearing either list, so a second call adds each pair
     * again: two pairs and one existing param give three params, then five after a second call.
     */
    public void applyPairs() {
        String[] k = new String [pairs.size()];
        String[] v = new String [pairs.size()];
        for (int p = 0; p < pairs.size(); ++p) {
            k[p] = pairs.get(p).getKey();
            v[p] = pairs.get(p).getValue();
        }
        for(int p = 0; p < k.length; ++p) {
            addParam(k[p], v[p]);
        }
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    /**
     * Copies keys and values into parallel arrays for StringPairSorter, then rebuilds pairs from
     * its keys and values arrays.
     */
    public void normalizePairs() {
        String[] k = new String [pairs.size()];
        String[] v = new String [pairs.size()];

        for (int p = 0; p < pairs.size(); ++p) {
            k[p] = pairs.get(p).getKey();
            v[p] = pairs.get(p).getValue();
        }

        StringPairSorter sorter = new StringPairSorter(
                k,v);

       k = sorter.keys;
        v = sorter.values;

        // Cleared only after the copy, since the rebuild reads from the arrays and not from pairs.
        pairs.clear();
        for(int p = 0; p < k.length; ++p) {
            pairs.add(new KeyValue (k[p], v[p]));
        }
    }
}
