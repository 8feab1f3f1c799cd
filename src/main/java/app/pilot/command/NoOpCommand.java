package app.pilot.command;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.cashbox2.CashboxCallbacks;
import ariapilot.WelraDor;
import ariapilot.ResolverHolder;

/**
 * Pilot command that needs no terminal interaction.
 *
 * <p>The listener is not used; the command answers with a single empty string.
 */
public final class NoOpCommand implements WelraDor {

    public NoOpCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) {
        // Nothing reads the request, yet a null one still throws here. The reply is a one-element
        // list holding an empty string, never an empty list.
        Intrinsics.checkNotNullParameter(request, "request");

        // Return a single empty string as the response
        return CollectionsKt.listOf("");
    }

    // The argument is ignored.
    public NoOpCommand(int unused) {}
}
