/*
 * Holds one static integer code, shared by all callers through plain accessors.
 */
package app.codec2;

// 状态持有器
public class StatusHolder {
    public static int code;

    public static int getCode() {
        return code;
    }

    public static void setCode(int code) {
        StatusHolder.code = code;
    }
}
