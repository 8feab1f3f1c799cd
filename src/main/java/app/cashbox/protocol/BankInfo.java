/*
 * Model for the bank details of a payment, built for Gson. The two @Expose fields are written
 * under the JSON keys bankaquirer and paymentSystem, and the getters and setters read and replace
 * them directly.
 */
package app.cashbox.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankInfo extends BaseModel {

    /**
     * Starts as a fixed bank name string until a setter or deserialization replaces it, while
     * paymentSystem starts as null.
     */
    @Expose
    @SerializedName("bankaquirer")
    public String bankAcquirer = "ПриватБанк";
    @Expose
    @SerializedName("paymentSystem")
    public String paymentSystem = null;

    public BankInfo() {
        super();
    }

    public String getBankAcquirer() {
        return bankAcquirer;
    }

    public void setBankAcquirer(String bankaquirer) {
        this.bankAcquirer = bankaquirer;
    }

    public String getPaymentSystem() {
        return paymentSystem;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}
