package util.function;

/**
 * An operation on two arguments (java.util.function.BiConsumer as the desugared library names
 * it).
 */
public interface PairConsumer {
    void accept(Object first, Object second);

    PairConsumer andThen(PairConsumer after);
}
