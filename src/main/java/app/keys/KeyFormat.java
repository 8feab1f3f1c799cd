package app.keys;

import com.google.crypto.tink.proto.AesCtrKeyFormatOrBuilder;
import com.google.crypto.tink.proto.AesCtrParams;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.CodedInputStream;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.Parser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class KeyFormat extends GeneratedMessageLite<KeyFormat, KeyFormat.Builder> implements AesCtrKeyFormatOrBuilder {
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    public static final int PARAMS_FIELD_NUMBER = 1;
    private static final KeyFormat DEFAULT_INSTANCE;
    private static volatile Parser<KeyFormat> PARSER = null;
    private int keySize_;
    private AesCtrParams params_;

    public static final class Builder extends GeneratedMessageLite.Builder<KeyFormat, Builder> implements AesCtrKeyFormatOrBuilder {

        public Builder() {
            super(KeyFormat.getDefault());
        }

        public Builder setParams(AesCtrParams keyParams) {
            copyOnWrite();
            KeyFormat.setParams(this.instance, keyParams);
            return this;
        }

        @Override
        public boolean hasParams() {
            return this.instance.hasParams();
        }

        @Override
        public AesCtrParams getParams() {
            return this.instance.getParams();
        }

        public Builder setParams(AesCtrParams.Builder builderForValue) {
            copyOnWrite();
            KeyFormat.setParams(this.instance, builderForValue.build());
            return this;
        }

        public Builder mergeParams(AesCtrParams keyParams) {
            copyOnWrite();
            KeyFormat.mergeParams(this.instance, keyParams);
            return this;
        }

        public Builder clearParams() {
            copyOnWrite();
            KeyFormat.clearParams(this.instance);
            return this;
        }

        @Override
        public int getKeySize() {
            return this.instance.getKeySize();
        }

        public Builder setKeySize(int value) {
            copyOnWrite();
            KeyFormat.setKeySize(this.instance, value);
            return this;
        }

        public Builder clearKeySize() {
            copyOnWrite();
            KeyFormat.clearKeySize(this.instance);
            return this;
        }
    }

    public KeyFormat() {
    }

    // Used for the default instance and for new mutable instances.
    public KeyFormat(int ignored) {
    }

    @Override
    public boolean hasParams() {
        return this.params_ != null;
    }

    @Override
    public AesCtrParams getParams() {
        AesCtrParams keyParams = this.params_;
        return keyParams == null ? AesCtrParams.getDefaultInstance() : keyParams;
    }

    public final void setParams(AesCtrParams keyParams) {
        if (keyParams != null) {
            this.params_ = keyParams;
            return;
        }
        throw new NullPointerException();
    }

    public final void mergeParams(AesCtrParams keyParams) {
        if (keyParams != null) {
            AesCtrParams currentParams = this.params_;
            if (currentParams == null || currentParams == AesCtrParams.getDefaultInstance()) {
                this.params_ = keyParams;
                return;
            }
            GeneratedMessageLite.Builder newBuilder = AesCtrParams.newBuilder(this.params_);
            newBuilder.mergeFrom(keyParams);
            this.params_ = (AesCtrParams) newBuilder.buildPartial();
            return;
        }
        throw new NullPointerException();
    }

    private void clearParams() {
        this.params_ = null;
    }

    @Override
    public int getKeySize() {
        return this.keySize_;
    }

    private void setKeySize(int value) {
        this.keySize_ = value;
    }

    private void clearKeySize() {
        this.keySize_ = 0;
    }

    public static KeyFormat getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<KeyFormat> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static KeyFormat parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyFormat parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyFormat parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static KeyFormat parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new KeyFormat(0);
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"params_", "keySize_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\u000b", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<KeyFormat> parser = PARSER;
                if (parser == null) {
                    synchronized (KeyFormat.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        KeyFormat keyFormat = new KeyFormat(0);
        DEFAULT_INSTANCE = keyFormat;
        GeneratedMessageLite.registerDefaultInstance(KeyFormat.class, keyFormat);
    }

    public static KeyFormat getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyFormat parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyFormat parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyFormat parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static KeyFormat parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static KeyFormat parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static KeyFormat parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static KeyFormat parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static KeyFormat parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(KeyFormat prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static void setParams(KeyFormat keyFormat, AesCtrParams keyParams) {
        keyFormat.setParams(keyParams);
    }

    public static void mergeParams(KeyFormat keyFormat, AesCtrParams keyParams) {
        keyFormat.mergeParams(keyParams);
    }

    public static void clearParams(KeyFormat keyFormat) {
        keyFormat.clearParams();
    }

    public static void setKeySize(KeyFormat keyFormat, int value) {
        keyFormat.setKeySize(value);
    }

    public static void clearKeySize(KeyFormat keyFormat) {
        keyFormat.clearKeySize();
    }
}
