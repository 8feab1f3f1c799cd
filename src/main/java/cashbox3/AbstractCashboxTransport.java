package cashbox3;

import cashbox.Converter;

// Base for cashbox transports that pass requests to a converter handler
public abstract class AbstractCashboxTransport<Req, Res> implements Runnable {

    /**
     * Null until setHandler is called. No constructor sets it.
     */
    public Converter<Req, Res> handler;

    public AbstractCashboxTransport() {}

    public void onStop() {

    }

    public Converter<Req, Res> getHandler() {
        return this.handler;
    }

    public void setHandler(Converter<Req, Res> converter) {
        this.handler = converter;
    }

    /**
     * The int argument is ignored; this behaves like the no-arg constructor.
     */
    public AbstractCashboxTransport(int i) {}

}
