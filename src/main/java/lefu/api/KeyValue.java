package lefu.api;

/**
 * String pair with setters only; callers read both fields directly.
 */
public class KeyValue {


    public String key;
    public String value;

    public void setKey(String value1) {
        key = value1;
    }

    public void setValue(String value1) {
        value = value1;
    }
}
