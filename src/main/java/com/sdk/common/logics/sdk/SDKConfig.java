/*
 * Holds the settings the host app passes to SdkInitLogic.configure, with Lombok generating
 * getters, setters and toString. SdkInitLogic validates the package name and both addresses, then
 * copies the other values into the transport settings, the client and the AppSettings globals.
 */
package com.sdk.common.logics.sdk;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.asap.TransportConfig;

import app.network.ResolverType;
import app.network.UrlScheme;

import go.ActivityHolder;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@ToString
public class SDKConfig extends ActivityHolder {

    private Address ariaAddress;

    private Address caAddress;

    private boolean isDebug;

    private boolean isTap2Phone;

    private String packageName;

    private Application application;

    /**
     * Defaults to the transport timeout in force when the config is built; applySdkSettings writes
     * this value back into TransportConfig.
     */
    private long requestTimeout = TransportConfig.getTimeout();

    public SDKConfig(AppCompatActivity activity) {
        super(activity);
    }

    @Getter
    @ToString
    public static class Address {

        private final String host;

        private final String port;

        /**
         * These defaults stand unless an overload passes a value; an explicit null protocol or
         * type makes validateConfig reject the address.
         */
        private UrlScheme protocol = UrlScheme.HTTP;

        private ResolverType type = ResolverType.DNS;

        public Address(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public Address(String host, String port, ResolverType type) {
            this(host, port);
            this.type = type;
        }

        public Address(String host, String port, UrlScheme protocol) {
            this(host, port);
            this.protocol = protocol;
        }

        public Address(String host, String port, UrlScheme protocol, ResolverType type) {
            this(host, port);
            this.protocol = protocol;
            this.type = type;
        }
    }

    @Getter
    @Setter
    @Accessors(chain = true)
    @ToString
    public static class Application {

        private String id;

        private String flavor;

        private Class activityClass;

        private String flagStartService;

        private String finishActivityAction;

        private String version;

        private String buildType;
    }
}
