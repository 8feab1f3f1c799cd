/*
 * Holds one integer constant, VERSION, equal to 2.
 */
package app.yapi;

public class YapiVersion {
    public static final int VERSION = 2;

}
