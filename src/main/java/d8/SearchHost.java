package d8;

/**
 * Callback that app.lookup.ResourceLoader.loadAsync hands the loaded element to; no member of it is called.
 */
public interface SearchHost {
}
