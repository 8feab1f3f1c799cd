/*
 * Models the reply to a card read: a PrivateResponse header with params holding a hash and three
 * track strings. Params are filled either through a builder bound to the instance newBuilder()
 * creates or through the setters. There is no converting constructor here, so the response itself
 * starts from the no-arg constructor.
 */
package payment.response;

import app.cashbox.protocol.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter @Setter
@ToString
@NoArgsConstructor
public class ReadCardBankPrivateResponse extends PrivateResponse<ReadCardBankPrivateResponse.ReadCardBankResponseParams> {
    /**
     * toString lists the hash only; the three tracks are left out.
     */
    @ToString(exclude = {"track1", "track2", "track3"})
    @Setter
    public static class ReadCardBankResponseParams extends BaseModel {
        // The toString exclusion does not reach serialization: all four fields carry @Expose and
        // are written to JSON with their values.
        @Expose @SerializedName("hash")
        @Getter
        private String hash = "";

        @Expose @SerializedName("track1")
        @Getter
        private String track1 = "";

        @Expose @SerializedName("track2")
        @Getter
        private String track2 = "";

        @Expose @SerializedName("track3")
        @Getter
        private String track3 = "";

        public static ReadCardBankResponseParamsBuilder newBuilder() {
            // The builder needs an enclosing instance, so it is always tied to the params object
            // created on this line.
            return new ReadCardBankResponseParams().new ReadCardBankResponseParamsBuilder();
        }

        public class ReadCardBankResponseParamsBuilder {
            ReadCardBankResponseParamsBuilder() {
            }

            public ReadCardBankResponseParamsBuilder withHash(String hash) {
                ReadCardBankResponseParams.this.hash = hash;
                return this;
            }

            public ReadCardBankResponseParamsBuilder withTrack1(String track1) {
                ReadCardBankResponseParams.this.track1 = track1;
                return this;
            }

            public ReadCardBankResponseParamsBuilder withTrack2(String track2) {
                ReadCardBankResponseParams.this.track2 = track2;
                return this;
            }

            public ReadCardBankResponseParamsBuilder withTrack3(String track3) {
                ReadCardBankResponseParams.this.track3 = track3;
                return this;
            }

            /**
             * Returns the params object the builder has been writing into, so later with-calls
             * still change it.
             */
            public ReadCardBankResponseParams build() {
                return ReadCardBankResponseParams.this;
            }
        }
    }
}
