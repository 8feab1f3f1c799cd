package card;

import com.dorvovan.libpboc.EmvL2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the card I/O that EmvL2.startEmvSession installs for the EMV kernel of the running session.
 */
public class CardIoHolder {
    public static final AtomicReference<EmvL2.CardIo> instance = new AtomicReference<>();
}
