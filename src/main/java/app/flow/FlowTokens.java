/*
 * Checks whether a flow JSON string holds a pair of '#' or '%' marks, and extracts the text
 * between them. extractToken uses the '#' check to choose which mark to cut on.
 */
package app.flow;

public class FlowTokens {


    public static boolean hasPercentPair(String flowJson) {
        if (flowJson == null) return false;

        int first = flowJson.indexOf("%");
        if (first == -1 || flowJson.length() <= first) return false;

        // The search starts at first + 1 to skip the mark already found. For example, "%a%" gives
        // first 0 and second 2, so the result is true; "%a" gives -1, so the result is false.
        int second = flowJson.indexOf("%", first + 1);
        return second != first && second != -1;
    }

    public static boolean hasHashPair(String flowJson) {
        if (flowJson == null) return false;

        int first = flowJson.indexOf("#");
        if (first == -1 || flowJson.length() <= first) return false;

        int second = flowJson.indexOf("#", first + 1);
        return second != first && second != -1;
    }

    // Returns the text between the first pair of '#' marks, or else between the first pair of '%' marks.
    public static String extractToken(String flowJson) {
        // The '#' pair wins even when a '%' pair comes earlier. For example, "a%x%b#y#" returns
        // "y". Adjacent marks, as in "##", return an empty string.
        if (hasHashPair(flowJson)) {
            int startIndex = flowJson.indexOf("#") + 1;
            int endIndex = flowJson.indexOf("#", startIndex);
            return flowJson.substring(startIndex, endIndex);
        } else {
            int startIndex = flowJson.indexOf("%") + 1;
            int endIndex = flowJson.indexOf("%", startIndex);
            return flowJson.substring(startIndex, endIndex);
        }
    }
}
