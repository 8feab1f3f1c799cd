/*
 * Callback interface delivering a card number, expiry date and service code.
 */
package lefu.api;

public interface CardDataListener extends BaseListener
{
    void onCardData(String cardNumber, String expireDate, String serviceCode);
}
