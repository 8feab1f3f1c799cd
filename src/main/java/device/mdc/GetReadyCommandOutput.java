/*
 * Holds seventeen values that GetReadyCommandParser reads out of one hex string, and turns them
 * back into one hex string with toFixedWidthString. Thirteen values are kept as decoded text;
 * isHaveHybridReader, maxSpeed, heightEFElement and widthEFElement are kept as ints. All fields
 * are final, and copy, copy$default and the masked constructor each end in the main constructor,
 * so its null checks run on every path that creates an instance. equals, hashCode and toString all
 * walk the same seventeen fields in constructor order.
 */
package device.mdc;

import java.io.IOException;

import app.hex.ExtensionsKt;
import ariapilot.ResolverHolder;
import format.LogFormatter;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GetReadyCommandOutput extends ResolverHolder {
    /**
     * Text the parser decodes from bytes 43 to 46.
     */
    @NotNull
    public final String bufferCapacity;

    /**
     * Text the parser decodes from bytes 22 to 26.
     */
    @NotNull
    public final String freeMemoryCap;

    /**
     * Kept as an int because the parser reads bytes 39 to 40 with parseHexInt instead of decoding
     * text; toFixedWidthString writes it back with intToHexPadded.
     */
    public final int heightEFElement;

    /**
     * Int the parser reads from the byte at offset 20 with parseHexInt; equals compares it with ==
     * and hashCode adds it as-is.
     */
    public final int isHaveHybridReader;

    /**
     * Text from the single byte at offset 13, kept as a String even though isHaveHybridReader,
     * read the same way in size, is an int.
     */
    @NotNull
    public final String isCanRKL;

    /**
     * Text from the byte at offset 11.
     */
    @NotNull
    public final String isCanUpdate;

    /**
     * Text from the byte at offset 12.
     */
    @NotNull
    public final String isCanUseNFCCards;

    /**
     * Text from bytes 0 to 9; it is the first field both in parsing and in toFixedWidthString's
     * output.
     */
    @NotNull
    public final String osVersion;

    /**
     * Int from the byte at offset 21, read just after isHaveHybridReader.
     */
    public final int maxSpeed;

    /**
     * Text from bytes 27 to 38, the widest range the parser reads at a fixed offset.
     */
    @NotNull
    public final String serialNum;

    /**
     * Taken from the last three byte positions, counted back from lastByte, so where it sits moves
     * with the input length.
     */
    @NotNull
    public final String specialSymbols;

    /**
     * Text from the single byte at offset 10.
     */
    @NotNull
    public final String terminalModel;

    /**
     * Variable-length text: the parser takes everything from offset 47 up to three bytes before
     * the end, between the fixed fields and specialSymbols.
     */
    @NotNull
    public final String terminalModelExt;

    /**
     * Text from bytes 18 to 19.
     */
    @NotNull
    public final String uposBuild;

    /**
     * Text from bytes 16 to 17.
     */
    @NotNull
    public final String uposRelease;

    /**
     * Text from bytes 14 to 15.
     */
    @NotNull
    public final String uposVersion;

    /**
     * Int from bytes 41 to 42, read with parseHexInt like heightEFElement.
     */
    public final int widthEFElement;

    /**
     * The thirteen String parameters are checked in declaration order and the first null throws
     * before any field is assigned; the four int parameters are primitives and cannot be null.
     * super(0) must come first, as Java requires.
     */
    public GetReadyCommandOutput(@NotNull String osVersion, @NotNull String terminalModel, @NotNull String isCanUpdate, @NotNull String isCanUseNFCCards, @NotNull String isCanRKL, @NotNull String UPOSVersion, @NotNull String UPOSRelease, @NotNull String UPOSBuild, int isHaveHybridReader, int maxSpeed, @NotNull String freeMemoryCap, @NotNull String serialNum, int heightEFElement, int widthEFElement, @NotNull String bufferCapacity, @NotNull String terminalModelExt, @NotNull String specialSymbols) {
        super(0);
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(terminalModel, "terminalModel");
        Intrinsics.checkNotNullParameter(isCanUpdate, "isCanUpdate");
        Intrinsics.checkNotNullParameter(isCanUseNFCCards, "isCanUseNFCCards");
        Intrinsics.checkNotNullParameter(isCanRKL, "isCanRKL");
        Intrinsics.checkNotNullParameter(UPOSVersion, "UPOSVersion");
        Intrinsics.checkNotNullParameter(UPOSRelease, "UPOSRelease");
        Intrinsics.checkNotNullParameter(UPOSBuild, "UPOSBuild");
        Intrinsics.checkNotNullParameter(freeMemoryCap, "freeMemoryCap");
        Intrinsics.checkNotNullParameter(serialNum, "serialNum");
        Intrinsics.checkNotNullParameter(bufferCapacity, "bufferCapacity");
        Intrinsics.checkNotNullParameter(terminalModelExt, "terminalModelExt");
        Intrinsics.checkNotNullParameter(specialSymbols, "specialSymbols");
        this.osVersion = osVersion;
        this.terminalModel = terminalModel;
        this.isCanUpdate = isCanUpdate;
        this.isCanUseNFCCards = isCanUseNFCCards;
        this.isCanRKL = isCanRKL;
        // The upper-case UPOS parameters are stored in the lower-case uposVersion, uposRelease and
        // uposBuild fields; toString still prints the parameter spellings.
        this.uposVersion = UPOSVersion;
        this.uposRelease = UPOSRelease;
        this.uposBuild = UPOSBuild;
        this.isHaveHybridReader = isHaveHybridReader;
        this.maxSpeed = maxSpeed;
        this.freeMemoryCap = freeMemoryCap;
        this.serialNum = serialNum;
        this.heightEFElement = heightEFElement;
        this.widthEFElement = widthEFElement;
        this.bufferCapacity = bufferCapacity;
        this.terminalModelExt = terminalModelExt;
        this.specialSymbols = specialSymbols;
    }

    // Each set bit of mask takes the value from self instead of the matching argument.
    public static GetReadyCommandOutput copy$default(GetReadyCommandOutput self, String osVersion, String terminalModel, String isCanUpdate, String isCanUseNFCCards, String isCanRKL, String uposVersion, String uposRelease, String uposBuild, int isHaveHybridReader, int maxSpeed, String freeMemoryCap, String serialNum, int heightEFElement, int widthEFElement, String bufferCapacity, String terminalModelExt, String specialSymbols, int mask, Object obj) {
        // Example: mask 2049 (1 + 2048) keeps osVersion and serialNum from self and takes the
        // other fifteen values from the arguments; mask 131071 (bits 0 to 16 all set) gives a
        // field-for-field copy of self. The result goes through copy, so a null String argument
        // whose bit is clear still throws there.
        return self.copy((mask & 1) != 0 ? self.osVersion : osVersion, (mask & 2) != 0 ? self.terminalModel : terminalModel, (mask & 4) != 0 ? self.isCanUpdate : isCanUpdate, (mask & 8) != 0 ? self.isCanUseNFCCards : isCanUseNFCCards, (mask & 16) != 0 ? self.isCanRKL : isCanRKL, (mask & 32) != 0 ? self.uposVersion : uposVersion, (mask & 64) != 0 ? self.uposRelease : uposRelease, (mask & 128) != 0 ? self.uposBuild : uposBuild, (mask & 256) != 0 ? self.isHaveHybridReader : isHaveHybridReader, (mask & 512) != 0 ? self.maxSpeed : maxSpeed, (mask & 1024) != 0 ? self.freeMemoryCap : freeMemoryCap, (mask & 2048) != 0 ? self.serialNum : serialNum, (mask & 4096) != 0 ? self.heightEFElement : heightEFElement, (mask & 8192) != 0 ? self.widthEFElement : widthEFElement, (mask & 16384) != 0 ? self.bufferCapacity : bufferCapacity, (mask & 32768) != 0 ? self.terminalModelExt : terminalModelExt, (mask & 65536) != 0 ? self.specialSymbols : specialSymbols);
    }

    /**
     * Returns the same field as getFreeMemoryCapValue; several fields have such a getX and
     * getXValue pair that return the same value.
     */
    @NotNull
    public final String getFreeMemoryCap() {
        return this.freeMemoryCap;
    }

    @NotNull
    public final String getSerialNum() {
        return this.serialNum;
    }

    public final int getHeightEFElement() {
        return this.heightEFElement;
    }

    public final int getWidthEFElement() {
        return this.widthEFElement;
    }

    @NotNull
    public final String getBufferCapacity() {
        return this.bufferCapacity;
    }

    @NotNull
    public final String getTerminalModelExt() {
        return this.terminalModelExt;
    }

    @NotNull
    public final String getSpecialSymbols() {
        return this.specialSymbols;
    }

    /**
     * componentN returns the value passed as the Nth constructor argument, here terminalModel as
     * the second; the series runs up to component9 for isHaveHybridReader.
     */
    @NotNull
    public final String component2() {
        return this.terminalModel;
    }

    @NotNull
    public final String component3() {
        return this.isCanUpdate;
    }

    @NotNull
    public final String component4() {
        return this.isCanUseNFCCards;
    }

    @NotNull
    public final String component5() {
        return this.isCanRKL;
    }

    @NotNull
    public final String component6() {
        return this.uposVersion;
    }

    @NotNull
    public final String component7() {
        return this.uposRelease;
    }

    @NotNull
    public final String component8() {
        return this.uposBuild;
    }

    public final int component9() {
        return this.isHaveHybridReader;
    }

    /**
     * Builds a new instance from all seventeen values; these checks repeat the constructor's with
     * the same parameter names, so a null is reported before construction starts.
     */
    @NotNull
    public final GetReadyCommandOutput copy(@NotNull String osVersion, @NotNull String terminalModel, @NotNull String isCanUpdate, @NotNull String isCanUseNFCCards, @NotNull String isCanRKL, @NotNull String UPOSVersion, @NotNull String UPOSRelease, @NotNull String UPOSBuild, int isHaveHybridReader, int maxSpeed, @NotNull String freeMemoryCap, @NotNull String serialNum, int heightEFElement, int widthEFElement, @NotNull String bufferCapacity, @NotNull String terminalModelExt, @NotNull String specialSymbols) {
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(terminalModel, "terminalModel");
        Intrinsics.checkNotNullParameter(isCanUpdate, "isCanUpdate");
        Intrinsics.checkNotNullParameter(isCanUseNFCCards, "isCanUseNFCCards");
        Intrinsics.checkNotNullParameter(isCanRKL, "isCanRKL");
        Intrinsics.checkNotNullParameter(UPOSVersion, "UPOSVersion");
        Intrinsics.checkNotNullParameter(UPOSRelease, "UPOSRelease");
        Intrinsics.checkNotNullParameter(UPOSBuild, "UPOSBuild");
        Intrinsics.checkNotNullParameter(freeMemoryCap, "freeMemoryCap");
        Intrinsics.checkNotNullParameter(serialNum, "serialNum");
        Intrinsics.checkNotNullParameter(bufferCapacity, "bufferCapacity");
        Intrinsics.checkNotNullParameter(terminalModelExt, "terminalModelExt");
        Intrinsics.checkNotNullParameter(specialSymbols, "specialSymbols");
        return new GetReadyCommandOutput(osVersion, terminalModel, isCanUpdate, isCanUseNFCCards, isCanRKL, UPOSVersion, UPOSRelease, UPOSBuild, isHaveHybridReader, maxSpeed, freeMemoryCap, serialNum, heightEFElement, widthEFElement, bufferCapacity, terminalModelExt, specialSymbols);
    }

    @NotNull
    public final String getBufferCapacityValue() {
        return this.bufferCapacity;
    }

    @NotNull
    public final String getFreeMemoryCapValue() {
        return this.freeMemoryCap;
    }

    public final int getHeightEFElementValue() {
        return this.heightEFElement;
    }

    public final int getMaxSpeed() {
        return this.maxSpeed;
    }

    @NotNull
    public final String getOsVersion() {
        return this.osVersion;
    }

    @NotNull
    public final String getSerialNumValue() {
        return this.serialNum;
    }

    @NotNull
    public final String getSpecialSymbolsValue() {
        return this.specialSymbols;
    }

    @NotNull
    public final String getTerminalModelValue() {
        return this.terminalModel;
    }

    @NotNull
    public final String getTerminalModelExtValue() {
        return this.terminalModelExt;
    }

    @NotNull
    public final String getUposBuildValue() {
        return this.uposBuild;
    }

    @NotNull
    public final String getUposReleaseValue() {
        return this.uposRelease;
    }

    @NotNull
    public final String getUposVersionValue() {
        return this.uposVersion;
    }

    public final int getWidthEFElementValue() {
        return this.widthEFElement;
    }

    @NotNull
    public final String getIsCanRKLValue() {
        return this.isCanRKL;
    }

    @NotNull
    public final String getIsCanUpdateValue() {
        return this.isCanUpdate;
    }

    @NotNull
    public final String getIsCanUseNFCCardsValue() {
        return this.isCanUseNFCCards;
    }

    public final int getIsHaveHybridReaderValue() {
        return this.isHaveHybridReader;
    }

    // Serializes all fields as hex, each padded to its fixed width.
    @NotNull
    public final String toFixedWidthString() throws IOException {
        String osVersion = this.osVersion;
        // String fields go through stringToHex$default with a per-field width argument and int
        // fields go through intToHexPadded; these width numbers are the only per-field layout this
        // method holds.
        String osVersionHex = ExtensionsKt.stringToHex$default(osVersion, 10, false, 2, null);
        String terminalModel = this.terminalModel;
        String terminalModelHex = ExtensionsKt.stringToHex$default(terminalModel, 1, false, 2, null);
        String isCanUpdate = this.isCanUpdate;
        String isCanUpdateHex = ExtensionsKt.stringToHex$default(isCanUpdate, 2, false, 2, null);
        String isCanUseNFCCards = this.isCanUseNFCCards;
        String isCanUseNFCCardsHex = ExtensionsKt.stringToHex$default(isCanUseNFCCards, 1, false, 2, null);
        String isCanRKL = this.isCanRKL;
        String isCanRKLHex = ExtensionsKt.stringToHex$default(isCanRKL, 2, false, 2, null);
        String uposVersion = this.uposVersion;
        String uposVersionHex = ExtensionsKt.stringToHex$default(uposVersion, 2, false, 2, null);
        String uposRelease = this.uposRelease;
        String uposReleaseHex = ExtensionsKt.stringToHex$default(uposRelease, 2, false, 2, null);
        String uposBuild = this.uposBuild;
        String uposBuildHex = ExtensionsKt.stringToHex$default(uposBuild, 9, false, 2, null);
        // The four int fields use intToHexPadded, with width 1 for isHaveHybridReader and maxSpeed
        // and width 4 for heightEFElement and widthEFElement.
        String hybridReaderHex = ExtensionsKt.intToHexPadded(this.isHaveHybridReader, 1);
        String maxSpeedHex = ExtensionsKt.intToHexPadded(this.maxSpeed, 1);
        String freeMemoryCap = this.freeMemoryCap;
        String freeMemoryCapHex = ExtensionsKt.stringToHex$default(freeMemoryCap, 12, false, 2, null);
        String serialNum = this.serialNum;
        String serialNumHex = ExtensionsKt.stringToHex$default(serialNum, 12, false, 2, null);
        String heightHex = ExtensionsKt.intToHexPadded(this.heightEFElement, 4);
        String widthHex = ExtensionsKt.intToHexPadded(this.widthEFElement, 4);
        String bufferCapacity = this.bufferCapacity;
        String bufferCapacityHex = ExtensionsKt.stringToHex$default(bufferCapacity, 4, false, 2, null);
        String terminalModelExt = this.terminalModelExt;
        // Only terminalModelExt calls stringToHex directly, passing the width 21 and false itself
        // instead of using the $default form.
        String terminalModelExtHex = ExtensionsKt.stringToHex(terminalModelExt, 21, false);
        String specialSymbols = this.specialSymbols;
        String specialSymbolsHex = ExtensionsKt.stringToHex$default(specialSymbols, 3, false, 2, null);
        // Pieces are appended in constructor order; changing this order changes where each value
        // lands in the output string.
        StringBuilder builder = new StringBuilder();
        builder.append(osVersionHex);
        builder.append(terminalModelHex);
        builder.append(isCanUpdateHex);
        builder.append(isCanUseNFCCardsHex);
        builder.append(isCanRKLHex);
        // These two appendAll calls carry uposVersion through heightEFElement, the eight pieces
        // between isCanRKL and widthEFElement, in the order given.
        LogFormatter.appendAll(builder, uposVersionHex, uposReleaseHex, uposBuildHex, hybridReaderHex);
        LogFormatter.appendAll(builder, maxSpeedHex, freeMemoryCapHex, serialNumHex, heightHex);
        builder.append(widthHex);
        builder.append(bufferCapacityHex);
        builder.append(terminalModelExtHex);
        builder.append(specialSymbolsHex);
        return builder.toString();
    }

    public final int getMaxSpeedValue() {
        return this.maxSpeed;
    }

    @NotNull
    public final String getOsVersionValue() {
        return this.osVersion;
    }

    /**
     * Value equality over all seventeen fields: Strings through Intrinsics.areEqual, ints with ==,
     * and the chain stops at the first difference. Anything that is not a GetReadyCommandOutput,
     * null included, is unequal.
     */
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GetReadyCommandOutput)) {
            return false;
        }
        GetReadyCommandOutput that = (GetReadyCommandOutput) other;
        return Intrinsics.areEqual(this.osVersion, that.osVersion) && Intrinsics.areEqual(this.terminalModel, that.terminalModel) && Intrinsics.areEqual(this.isCanUpdate, that.isCanUpdate) && Intrinsics.areEqual(this.isCanUseNFCCards, that.isCanUseNFCCards) && Intrinsics.areEqual(this.isCanRKL, that.isCanRKL) && Intrinsics.areEqual(this.uposVersion, that.uposVersion) && Intrinsics.areEqual(this.uposRelease, that.uposRelease) && Intrinsics.areEqual(this.uposBuild, that.uposBuild) && this.isHaveHybridReader == that.isHaveHybridReader && this.maxSpeed == that.maxSpeed && Intrinsics.areEqual(this.freeMemoryCap, that.freeMemoryCap) && Intrinsics.areEqual(this.serialNum, that.serialNum) && this.heightEFElement == that.heightEFElement && this.widthEFElement == that.widthEFElement && Intrinsics.areEqual(this.bufferCapacity, that.bufferCapacity) && Intrinsics.areEqual(this.terminalModelExt, that.terminalModelExt) && Intrinsics.areEqual(this.specialSymbols, that.specialSymbols);
    }

    /**
     * Folds the same seventeen fields in the same order as equals with multiplier 31, so equal
     * objects hash equally; int overflow wraps without error. For two fields the pattern is a * 31
     * + b, so hashes 2 and 5 give 67. The String fields cannot be null here because every creation
     * path checks them.
     */
    public int hashCode() {
        int result = this.osVersion.hashCode();
        return (((((((((((((((((((((((((((((((result * 31) + this.terminalModel.hashCode()) * 31) + this.isCanUpdate.hashCode()) * 31) + this.isCanUseNFCCards.hashCode()) * 31) + this.isCanRKL.hashCode()) * 31) + this.uposVersion.hashCode()) * 31) + this.uposRelease.hashCode()) * 31) + this.uposBuild.hashCode()) * 31) + this.isHaveHybridReader) * 31) + this.maxSpeed) * 31) + this.freeMemoryCap.hashCode()) * 31) + this.serialNum.hashCode()) * 31) + this.heightEFElement) * 31) + this.widthEFElement) * 31) + this.bufferCapacity.hashCode()) * 31) + this.terminalModelExt.hashCode()) * 31) + this.specialSymbols.hashCode();
    }

    @NotNull
    public String toString() {
        // Labels use the constructor parameter spellings, so the three UPOS fields print as
        // UPOSVersion, UPOSRelease and UPOSBuild, not as their field names.
        return "GetReadyCommandOutput(osVersion=" + this.osVersion + ", terminalModel=" + this.terminalModel + ", isCanUpdate=" + this.isCanUpdate + ", isCanUseNFCCards=" + this.isCanUseNFCCards + ", isCanRKL=" + this.isCanRKL + ", UPOSVersion=" + this.uposVersion + ", UPOSRelease=" + this.uposRelease + ", UPOSBuild=" + this.uposBuild + ", isHaveHybridReader=" + this.isHaveHybridReader + ", maxSpeed=" + this.maxSpeed + ", freeMemoryCap=" + this.freeMemoryCap + ", serialNum=" + this.serialNum + ", heightEFElement=" + this.heightEFElement + ", widthEFElement=" + this.widthEFElement + ", bufferCapacity=" + this.bufferCapacity + ", terminalModelExt=" + this.terminalModelExt + ", specialSymbols=" + this.specialSymbols + ")";
    }

    // specialSymbols falls back to "=*=" when bit 16 of mask is set.
    public /* synthetic */ GetReadyCommandOutput(String osVersion, String terminalModel, String isCanUpdate, String isCanUseNFCCards, String isCanRKL, String uposVersion, String uposRelease, String uposBuild, int isHaveHybridReader, int maxSpeed, String freeMemoryCap, String serialNum, int heightEFElement, int widthEFElement, String bufferCapacity, String terminalModelExt, String specialSymbols, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Only bit 65536 (1 << 16, the seventeenth parameter) is read; every other bit passes its
        // argument through unchanged, so mask 65537 still uses the given osVersion. The default
        // "=*=" is three characters long.
        this(osVersion, terminalModel, isCanUpdate, isCanUseNFCCards, isCanRKL, uposVersion, uposRelease, uposBuild, isHaveHybridReader, maxSpeed, freeMemoryCap, serialNum, heightEFElement, widthEFElement, bufferCapacity, terminalModelExt, (mask & 65536) != 0 ? "=*=" : specialSymbols);
    }
}
