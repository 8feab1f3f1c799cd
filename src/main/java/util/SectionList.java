package util;

import java.util.List;

/**
 * Element counted from the end of a list: at(list, 1) is the last one.
 */
public class SectionList {

    public static Object at(List<?> list, int fromEnd) {
        return list.get(list.size() - fromEnd);
    }
}
