/*
 * Read access to an int id and a string name.
 */
package crypto.keys;

public interface IdNameHolder {
    int getId();

    String getName();
}
