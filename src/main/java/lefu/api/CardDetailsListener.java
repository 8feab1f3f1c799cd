package lefu.api;

public interface CardDetailsListener extends EmvCallback {
    void onCardDetails(CardDetails details);
}
