/*
 * Common base for protocol models; both constructors only call the superclass constructor.
 */
package app.cashbox.protocol;

public class BaseModel {
    public BaseModel() {
        super();
    }

    public BaseModel(int i) {
        super();
    }
}
