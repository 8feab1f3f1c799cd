package model;

/**
 * The card number the kernel asks the cardholder to confirm.
 */
public class CardNoInfo {
    public String cardNo;

    public CardNoInfo(int i) {}

    public String getCardNo() { return cardNo; }
}
