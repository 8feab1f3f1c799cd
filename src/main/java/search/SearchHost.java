package search;

import java.util.ArrayList;
import java.util.List;

/**
 * What a search runs: its steps in order, each a search type (1 classic discovery, 2 BLE scan,
 * as SearchSession.create takes them) and how long it lasts in milliseconds.
 */
public class SearchHost {
    public static final int TYPE_CLASSIC = 1;
    public static final int TYPE_BLE = 2;

    public final List<int[]> steps = new ArrayList<>();

    public SearchHost add(int type, int durationMillis) {
        steps.add(new int[]{type, durationMillis});
        return this;
    }
}
