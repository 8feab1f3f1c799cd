package cardreader;

/**
 * Where CardSwiper shows its prompts ("swipe or insert card" ...), on the main thread.
 */
public interface ResultListener {
    void onMessage(String message);
}
