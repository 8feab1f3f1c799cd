/*
 * Mutable pair of an untyped payload and the PrintParams it goes with, exposed through public
 * fields and matching getters and setters.
 */
package app.printer.protocol;

public class KeyValue {
    public Object payload;
    public PrintParams kind;

    public KeyValue(Object payload, PrintParams kind) {
        this.payload = payload;
        this.kind = kind;
    }

    public Object getPayload() {
        return payload;
    }

    public PrintParams getKind() {
        return kind;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setKind(PrintParams kind) {
        this.kind = kind;
    }
}
