/*
 * Mutable key/value string pair used to stage parameters. The no-argument constructor leaves both
 * fields null, and equals is not overridden, so pairs holding the same strings compare by
 * identity.
 */
package net.jalvovia;

public class KeyValue {

    public String key;
    public String value;

    public KeyValue () {}
    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
