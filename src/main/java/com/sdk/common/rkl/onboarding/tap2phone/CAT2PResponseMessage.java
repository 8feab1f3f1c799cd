package com.sdk.common.rkl.onboarding.tap2phone;

/**
 * Parsed from the response body of the reg/hello, reg/init, reg/check and reg/certs calls in
 * RegistrationService.
 */
public class CAT2PResponseMessage {
    @kg.a_2
    @kg.c_2("status")
    public Status status;
    @kg.a_2
    @kg.c_2("data")
    public Data data;

    public CAT2PResponseMessage() {
    }

    public Data getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        // Throws NullPointerException when status was never set, for example when the body had no
        // status.
        return getStatus().equals(Status.SUCCESS);
    }

    public enum  Status{
        @kg.c_2("success")
        SUCCESS,
        @kg.c_2("error")
        ERROR;
    }

    /**
     * Data and Config are non-static inner classes, so each instance holds a reference to its
     * enclosing object.
     */
    public class Data {
        @kg.a_2
        @kg.c_2("ca-pem")
        private String caPem;
        @kg.a_2
        @kg.c_2("compromised")
        private boolean compromised;
        @kg.a_2
        @kg.c_2("config")
        private Config config;
        @kg.a_2
        @kg.c_2("error-code")
        private String errorCode;
        @kg.a_2
        @kg.c_2("nonce")
        private String nonce;
        @kg.a_2
        @kg.c_2("pos-pem")
        private String posPem;

        public String getCaPem() {
            return caPem;
        }

        public Config getConfig() {
            return config;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getNonce() {
            return nonce;
        }

        public String getPosPem() {
            return posPem;
        }

        /**
         * False when not set, the default of a primitive boolean.
         */
        public boolean isCompromised() {
            return compromised;
        }

        public class Config {
            @kg.a_2
            @kg.c_2("host-pem")
            private String hostPem;
            @kg.a_2
            @kg.c_2("host-uri")
            private String hostUri;

            public String getHostPem() {
                return hostPem;
            }

            public String getHostUri() {
                return hostUri;
            }
        }
    }

}
