package device.mdc;

import java.io.IOException;

import app.hex.ExtensionsKt;
import ariapilot.ResolverHolder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MasterCallCommandInputOutput extends ResolverHolder {
    @NotNull
    public final MdcType deviceCode;
    public final int instructionLength;

    @NotNull
    public final String instructionParams;

    @NotNull
    public final MmCommand instructionCode;

    @NotNull
    public final String reservedByte;

    public MasterCallCommandInputOutput(@NotNull MmCommand instructionCode, @NotNull MdcType deviceCode, @NotNull String reservedByte, int instructionLength, @NotNull String instructionParams) {
        super(0);
        Intrinsics.checkNotNullParameter(instructionCode, "instructionCode");
        Intrinsics.checkNotNullParameter(deviceCode, "deviceCode");
        Intrinsics.checkNotNullParameter(reservedByte, "reservedByte");
        Intrinsics.checkNotNullParameter(instructionParams, "instructionParams");
        this.instructionCode = instructionCode;
        this.deviceCode = deviceCode;
        this.reservedByte = reservedByte;
        this.instructionLength = instructionLength;
        this.instructionParams = instructionParams;
    }

    // Each set bit of mask takes the value from self instead of the matching argument.
    public static MasterCallCommandInputOutput copy$default(MasterCallCommandInputOutput self, MmCommand mmCommand, MdcType mdcType, String reservedByte, int instructionLength, String instructionParams, int mask, Object obj) {
        if ((mask & 1) != 0) {
            mmCommand = self.instructionCode;
        }
        if ((mask & 2) != 0) {
            mdcType = self.deviceCode;
        }
        if ((mask & 4) != 0) {
            reservedByte = self.reservedByte;
        }
        if ((mask & 8) != 0) {
            instructionLength = self.instructionLength;
        }
        if ((mask & 16) != 0) {
            instructionParams = self.instructionParams;
        }
        return self.copy(mmCommand, mdcType, reservedByte, instructionLength, instructionParams);
    }

    @NotNull
    public final MasterCallCommandInputOutput copy(@NotNull MmCommand instructionCode, @NotNull MdcType deviceCode, @NotNull String reservedByte, int instructionLength, @NotNull String instructionParams) {
        Intrinsics.checkNotNullParameter(instructionCode, "instructionCode");
        Intrinsics.checkNotNullParameter(deviceCode, "deviceCode");
        Intrinsics.checkNotNullParameter(reservedByte, "reservedByte");
        Intrinsics.checkNotNullParameter(instructionParams, "instructionParams");
        return new MasterCallCommandInputOutput(instructionCode, deviceCode, reservedByte, instructionLength, instructionParams);
    }

    @NotNull
    public final MmCommand getInstructionCode() {
        return this.instructionCode;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MasterCallCommandInputOutput)) {
            return false;
        }
        MasterCallCommandInputOutput that = (MasterCallCommandInputOutput) other;
        return this.instructionCode == that.instructionCode && this.deviceCode == that.deviceCode && Intrinsics.areEqual(this.reservedByte, that.reservedByte) && this.instructionLength == that.instructionLength && Intrinsics.areEqual(this.instructionParams, that.instructionParams);
    }

    @NotNull
    public final MdcType getDeviceCode() {
        return this.deviceCode;
    }

    @NotNull
    public final String getReservedByte() {
        return this.reservedByte;
    }

    public final int getInstructionLength() {
        return this.instructionLength;
    }

    @NotNull
    public final String getInstructionParams() {
        return this.instructionParams;
    }

    public int hashCode() {
        return (((((((this.instructionCode.hashCode() * 31) + this.deviceCode.hashCode()) * 31) + this.reservedByte.hashCode()) * 31) + this.instructionLength) * 31) + this.instructionParams.hashCode();
    }

    @NotNull
    public final String getInstructionParamsValue() {
        return this.instructionParams;
    }

    @NotNull
    public final MdcType getDeviceCodeValue() {
        return this.deviceCode;
    }

    @NotNull
    public final MmCommand getInstructionCodeValue() {
        return this.instructionCode;
    }

    @NotNull
    public final String getReservedByteValue() {
        return this.reservedByte;
    }

    public final int getInstructionLengthValue() {
        return this.instructionLength;
    }

    @NotNull
    public final String encode() throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append(ExtensionsKt.intToHexPadded(this.instructionCode.getCode(), 1));
        builder.append(ExtensionsKt.intToHexPadded(this.deviceCode.getValue(), 1));
        builder.append(ExtensionsKt.stringToHex$default(this.reservedByte, 1, false, 2, null));
        builder.append(ExtensionsKt.intToHexPadded(this.instructionLength, 2));
        builder.append(ExtensionsKt.stringToHex$default(this.instructionParams, this.instructionLength, false, 2, null));
        return builder.toString();
    }

    @NotNull
    public String toString() {
        return "MasterCallCommandInputOutput(instructionCode=" + this.instructionCode + ", deviceCode=" + this.deviceCode + ", reservedByte=" + this.reservedByte + ", instructionLength=" + this.instructionLength + ", instructionParams=" + this.instructionParams + ")";
    }

    // reservedByte falls back to a NUL character when bit 2 of mask is set.
    public /* synthetic */ MasterCallCommandInputOutput(MmCommand mmCommand, MdcType mdcType, String reservedByte, int instructionLength, String instructionParams, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(mmCommand, mdcType, (mask & 4) != 0 ? "\u0000" : reservedByte, instructionLength, instructionParams);
    }
}
