package app.lookup;

/**
 * The element that Resolver, ResourceLoader and Slot hand around; none of them calls a member of it.
 */
public interface ContactlessKernel {
}
