/*
 * Read access to an int id, a string name and an int code.
 */
package crypto.keys;

public interface IdNameCodeHolder {
    int getId();

    String getName();

    int getCode();
}
