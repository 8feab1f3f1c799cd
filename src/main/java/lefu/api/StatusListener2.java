/*
 * Status callbacks for a code, text and info, without error reporting.
 */
package lefu.api;

public interface StatusListener2 {
    void onCode(int code);

    void onText(String text);

    void onInfo(String info);
}
