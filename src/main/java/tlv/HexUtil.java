package tlv;

/**
 * The name under which some callers write app.util.HexUtil out in full (tlv.HexUtil.x(...));
 * every member is app.util.HexUtil's.
 */
public class HexUtil extends app.util.HexUtil {
}
