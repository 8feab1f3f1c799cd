package com.torrovik.asap.protocol;

import xml.XmlNode;

/**
 * TYPE carries the ExchangeState wire name, for example "XCHG".
 */
public class Head {

    @XmlNode(localName = "VERSION")
    private String version;
    @XmlNode(localName = "AUTH")
    private String auth;
    @XmlNode(localName = "TYPE")
    private ExchangeState state;
    @XmlNode(localName = "ID")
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
