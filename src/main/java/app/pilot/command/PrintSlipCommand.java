package app.pilot.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import text.MessageFormatter;
import device.mdc.MasterCallCommandInputOutput;
import device.mdc.MdcType;
import device.mdc.MmCommand;
import app.hex.ExtensionsKt;

/**
 * Encodes a text receipt slip into the sequence of {@link MasterCallCommandInputOutput} frames
 * used for receipt printing.
 *
 * <p>The printer is opened by an {@code MMCMD_OPEN} command, receives one
 * {@code MMCMD_WRITE} block per slip chunk, and is closed with {@code MMCMD_CLOSE}. This class
 * wraps that envelope around the chunks of the receipt string and exposes both the command
 * objects and the serialised strings.
 *
 * <h3>Command envelope</h3>
 * <pre>
 *   [MMCMD_OPEN]  MDC_PRINTER  size=1  data="00"
 *   [MMCMD_WRITE] MDC_PRINTER  data="00" + encoded chunk (one per chunk)
 *   [MMCMD_CLOSE] MDC_PRINTER  size=0  data=""
 * </pre>
 *
 * @see MasterCallCommandInputOutput
 * @see MmCommand
 * @see MdcType
 */
@SourceDebugExtension("SMAP\nPrintSlipCommand.kt\nKotlin\n*S Kotlin\n*F\n+ 1 PrintSlipCommand.kt\ncom/sdk/common/cashbox/ariapilot/model/PrintSlipCommand\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,50:1\n1855#2,2:51\n1549#2:53\n1620#2,3:54\n*S KotlinDebug\n*F\n+ 1 PrintSlipCommand.kt\ncom/sdk/common/cashbox/ariapilot/model/PrintSlipCommand\n*L\n32#1:51,2\n46#1:53\n46#1:54,3\n*E\n")
public final class PrintSlipCommand {

    /**
     * The raw receipt text as supplied to the constructor.
     */
    @NotNull
    public final String slip;

    /**
     * The MMCMD_OPEN frame that begins the printer session.
     * Always the first element returned by {@link #buildPayloads()}.
     */
    @NotNull
    public final MasterCallCommandInputOutput openCommand;

    /**
     * The MMCMD_CLOSE frame that terminates the printer session.
     * Always the last element returned by {@link #buildPayloads()}.
     */
    @NotNull
    public final MasterCallCommandInputOutput closeCommand;

    /**
     * Chunk width used to split {@link #slip}; always 136.
     */
    public final int lineWidth;

    /**
     * The chunks of {@link #slip}, 136 characters each (the last one may be shorter).
     */
    @NotNull
    public final List<String> lines;

    /**
     * Constructs a new encoder for the supplied receipt string.
     *
     * @param slip non-{@code null} receipt text to be printed
     */
    public PrintSlipCommand(@NotNull String slip) {
        // A null slip throws here. The command classes pass "" for a missing receipt, which yields
        // no write frames.
        Intrinsics.checkNotNullParameter(slip, "slip");

        // Kept verbatim; chunking works on characters, so chunk boundaries fall on character
        // counts, not encoded lengths.
        this.slip = slip;

        // ---- Open frame -------------------------------------------------------------
        this.lineWidth = 136;
        // The open and close frames are built once per instance and shared by every buildPayloads
        // call. Only the write frames are rebuilt from lines each time.
        this.openCommand = new MasterCallCommandInputOutput(
                MmCommand.MMCMD_OPEN,
                MdcType.MDC_PRINTER,
                null,
                1,
                "00",
                4,
                null
        );

        // ---- Chunking ----------------------------------------------------------------
        // Splits the slip into 136-character chunks; a shorter tail chunk is kept.
        this.lines = StringsKt.windowed(slip, 136, /* step */ 136, /* partialWindows = */ true);

        // ---- Close frame ------------------------------------------------------------
        this.closeCommand = new MasterCallCommandInputOutput(
                MmCommand.MMCMD_CLOSE,
                MdcType.MDC_PRINTER,
                null,
                0,
                "",
                4,
                null
        );
    }

    // ---------------------------------------------------------------------------
    // Payload serialisation
    // ---------------------------------------------------------------------------

    /**
     * Serialises the full open → write(s) → close sequence into a list of strings.
     *
     * <pre>
     * Return value order:
     *   [0]  = open  frame (MMCMD_OPEN)
     *   [1 … n] = write frames (one per chunk)
     *   [n+1] = close frame (MMCMD_CLOSE)
     * </pre>
     *
     * @return ordered list of serialised frames
     * @throws IOException if any command frame fails to serialise
     */
    @NotNull
    public final List<String> buildPayloads() throws IOException {
        // Frame order is always open, one write per chunk, close. Example: a 300-character slip
        // splits into 136, 136 and 28 characters, giving five frames. An empty slip gives only
        // open and close.
        final List<MasterCallCommandInputOutput> commands = new ArrayList<>();

        // 1. Open the printer session -------------------------------------------------
        commands.add(openCommand);

        // 2. Write each chunk as a separate block ---------------------------------------
        for (String line : lines) {
            // "00" followed by the encoded chunk
            final String encodedPayload = MessageFormatter.format("00", ExtensionsKt.cp866ToHex(line));
            // The declared size is the length of the formatted payload string, so it follows the
            // encoded text rather than the raw chunk length.
            commands.add(new MasterCallCommandInputOutput(
                    MmCommand.MMCMD_WRITE,
                    MdcType.MDC_PRINTER,
                    null,
                    encodedPayload.length(),
                    encodedPayload,
                    4,
                    null
            ));
        }

        // 3. Close the printer session -------------------------------------------------
        commands.add(closeCommand);

        // 4. Serialise every command to its string form --------------------------------
        final List<String> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(commands, 10));
        // Encoding starts only after the whole command list is built. An IOException from any
        // frame aborts the call and no partial list is returned.
        for (MasterCallCommandInputOutput command : commands) {
            result.add(command.encode());
        }
        return result;
    }

    // ---------------------------------------------------------------------------
    // Public getters
    // ---------------------------------------------------------------------------

    /**
     * Returns the MMCMD_OPEN frame that opens the printer session.
     *
     * @return non-{@code null} open command model
     */
    @NotNull
    public final MasterCallCommandInputOutput getOpenCommand() {
        return openCommand;
    }

    /**
     * Returns the MMCMD_CLOSE frame that ends the printer session.
     *
     * @return non-{@code null} close command model
     */
    @NotNull
    public final MasterCallCommandInputOutput getCloseCommand() {
        return closeCommand;
    }

    /**
     * Returns the chunk width used for splitting the slip (always 136).
     *
     * @return the chunk width
     */
    public final int getLineWidth() {
        return lineWidth;
    }

    /**
     * Returns the raw receipt text that was passed to the constructor.
     *
     * @return non-{@code null} original slip string
     */
    @NotNull
    public final String getSlip() {
        return this.slip;
    }

    /**
     * Returns the chunks extracted from the slip during construction.
     *
     * @return list of slip chunks (empty if the slip was empty)
     */
    @NotNull
    public final List<String> getLines() {
        return lines;
    }
}
