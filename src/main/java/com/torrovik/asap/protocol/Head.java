/*
 * Models the head of an ASAP XML message. It maps the VERSION, AUTH, TYPE and ID elements onto an
 * immutable set of values with getters. The no-argument constructor lets Jackson build it while
 * reading.
 */
package com.torrovik.asap.protocol;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class Head {

    @JacksonXmlProperty(localName = "VERSION")
    private String version;
    @JacksonXmlProperty(localName = "AUTH")
    private String auth;
    /**
     * The TYPE element carries the exchange step, so its text must be one of the ExchangeState
     * names.
     */
    @JacksonXmlProperty(localName = "TYPE")
    private ExchangeState state;
    @JacksonXmlProperty(localName = "ID")
    private String id;

    public Head(String version, String auth, ExchangeState state, String id) {
        this.version = version;
        this.auth = auth;
        this.state = state;
        this.id = id;
    }

    public Head() {
    }

    public String getAuth() {
        return auth;
    }

    public String getId() {
        return id;
    }

    public ExchangeState getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }
}
