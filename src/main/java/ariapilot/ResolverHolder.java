package ariapilot;

/**
 * Base of the messages of the Pilot master-call protocol that the commands resolve (requests
 * and device frames).
 */
public abstract class ResolverHolder {

    public ResolverHolder() {
    }

    /**
     * The int argument is ignored.
     */
    public ResolverHolder(int i) {
    }
}
