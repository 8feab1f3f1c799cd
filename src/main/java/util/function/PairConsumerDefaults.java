package util.function;

/**
 * The default method of PairConsumer: first, then after, on the same two arguments.
 */
public final class PairConsumerDefaults {

    public static PairConsumer andThen(final PairConsumer first, final PairConsumer after) {
        return new PairConsumer() {
            @Override
            public void accept(Object a, Object b) {
                first.accept(a, b);
                after.accept(a, b);
            }

            @Override
            public PairConsumer andThen(PairConsumer next) {
                return PairConsumerDefaults.andThen(this, next);
            }
        };
    }
}
