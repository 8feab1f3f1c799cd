/*
 * Maps the CA's JSON reply: a status of success or error, and a data object holding the CA PEM, a
 * compromised flag, a config with host PEM and URI, an error code, a nonce and a POS PEM. Gson
 * fills each field from the key named in its SerializedName. Callers read the values through the
 * getters and use isSuccess to branch on the status.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

public class CAT2PResponseMessage {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("status")
    public Status status;
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("data")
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
        // Throws NullPointerException when status is null, which happens when the key is absent
        // or, with Gson's default enum handling, when it holds a name other than success or error.
        return getStatus().equals(Status.SUCCESS);
    }

    public enum  Status{
        /**
         * The SerializedName values map the lowercase JSON strings onto these constants.
         */
        @com.google.gson.annotations.SerializedName("success")
        SUCCESS,
        @com.google.gson.annotations.SerializedName("error")
        ERROR;
    }

    public class Data {
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("ca-pem")
        private String caPem;
        /**
         * A primitive, so a reply without the compromised key reads as false rather than null.
         */
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("compromised")
        private boolean compromised;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("config")
        private Config config;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("error-code")
        private String errorCode;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("nonce")
        private String nonce;
        @com.google.gson.annotations.Expose
        @com.google.gson.annotations.SerializedName("pos-pem")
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

        public boolean isCompromised() {
            return compromised;
        }

        /**
         * getConfig returns null when the reply carries no config object, so check it before
         * reading the host values.
         */
        public class Config {
            @com.google.gson.annotations.Expose
            @com.google.gson.annotations.SerializedName("host-pem")
            private String hostPem;
            @com.google.gson.annotations.Expose
            @com.google.gson.annotations.SerializedName("host-uri")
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
