/*
 * Callback interface delivering a CardType result, plus inherited error reporting.
 */
package lefu.api;

public interface ResultListener2 extends BaseListener {
    void onResult(CardType cardType);
}
