/*
 * Declares one hook that turns a HostData request into a HostData result.
 */
package app.client;

import com.torrovik.asap.protocol.HostData;

import sdk.exceptions.SdkException;

public abstract class HostDataProcessor {
    public abstract HostData process(HostData request) throws SdkException;
}
