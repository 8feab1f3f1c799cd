package app.pilot.command;

import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.cashbox2.CashboxCallbacks;
import ariapilot.WelraDor;
import ariapilot.ResolverHolder;

/**
 * Pilot command that always returns a fixed payload.
 *
 * <p>The listener is not used and nothing is forwarded to the terminal; the payload literal is
 * upper-cased and returned as a single-element list.
 */
public final class StaticPayloadCommand implements WelraDor {

    public StaticPayloadCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) {
        Intrinsics.checkNotNullParameter(request, "request");

        // The payload is fixed. Request and listener never affect it, so every call returns this
        // same single string.
        final String mockPayload =
                "4245525f56312e312e374c5920594e2033332f32312f30302031323a30303a3039203939393939205343353532204c33303931353032383938303930303039303030313630314b4f5a454e205031323d2a3d30303033303830303038303030";

        // Locale.ROOT keeps the upper-casing independent of the device's default locale, so the
        // result is identical on every device.
        return CollectionsKt.listOf(mockPayload.toUpperCase(Locale.ROOT));
    }

    // The argument is ignored.
    public StaticPayloadCommand(int unused) {}
}
