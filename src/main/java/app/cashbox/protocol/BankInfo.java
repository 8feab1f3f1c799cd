package app.cashbox.protocol;

import kg.a_2;
import kg.c_2;

public class BankInfo extends BaseModel {

    @a_2
    @c_2("bankaquirer")
    public String bankAcquirer = "ПриватБанк";
    @a_2
    @c_2("paymentSystem")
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
