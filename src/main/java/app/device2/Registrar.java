package app.device2;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the application (package name and label) with the terminal's system service at start.
 */
public class Registrar {
    /** The applications registered so far. */
    public static final List<Params> registered = new ArrayList<>();

    public static class Params {
        public String packageName;
        public String label;
    }

    public class Task {
        public void register(Params params) {
            synchronized (registered) {
                for (Params p : registered) {
                    if (p.packageName.equals(params.packageName)) {
                        p.label = params.label;
                        return;
                    }
                }
                registered.add(params);
            }
        }
    }
}
