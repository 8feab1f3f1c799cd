package util;

import java.util.List;

import util3.TagUtil;

/**
 * Values of a tag in BER-TLV hex text (see util3.TagUtil for the rules).
 */
public class TlvUtil {

    public static List<String> getTagValues(String tlvHex, String tag) {
        return TagUtil.findAll(tlvHex, tag);
    }
}
