/*
 * Carries final KLK and SIGNATURE strings plus a mutable salt; copy() goes through the copy
 * constructor.
 */
package app.command4;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignatureCommandDetails extends BaseCommandDetails {

    public SignatureCommandDetails(SignatureCommandDetails original) {
        super(original);

        this.klk = original.klk;
        this.signature = original.signature;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SignatureCommandDetails(this);
    }

    @SerializedName("KLK")
    @Getter
    @Expose
    public final String klk;

    @SerializedName("SIGNATURE")
    @Getter
    @Expose
    public final String signature;

    /**
     * salt has no Expose or SerializedName annotation and is not copied by the copy constructor,
     * so every copy starts with a null salt.
     */
    @Getter
    @Setter
    public String salt;
}
