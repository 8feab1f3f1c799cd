package keyentry;

/**
 * Number of components a key is typed in as.
 */
public enum KeyComponentCount {
    COMPONENT_2,
    COMPONENT_3
}
