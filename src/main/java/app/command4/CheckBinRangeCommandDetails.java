/*
 * Holds a PAN and a list of ranges, each with a length and low and high bounds stored as strings,
 * for a range check command. copy() goes through the copy constructor, which copies the PAN but
 * shares the range list.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class CheckBinRangeCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("PAN")
	private String pan;

	@Expose
	@SerializedName("RANGES")
	private List<Range> ranges;

    @Override
    public BaseCommandDetails copy() {
        return new CheckBinRangeCommandDetails(this);
    }

    /**
     * Range is an inner class, not a static one, so each instance is tied to an enclosing
     * CheckBinRangeCommandDetails; its copy constructor copies the three strings.
     */
    @Setter
    @Getter
	public class Range {
		@Expose
		@SerializedName("LENGTH")
		private String length;

		@Expose
		@SerializedName("RANGE_LOW")
		private String rangeLow;

		@Expose
		@SerializedName("RANGE_HIGH")
		private String rangeHigh;

        public Range(Range range) {
            this.length = range.length;
            this.rangeLow = range.rangeLow;
            this.rangeHigh = range.rangeHigh;
        }

        @Override
        public String toString() {
            return "CheckBinRangeCommandDetails.Ranges(length=" + getLength() + ", rangeLow=" + getRangeLow() + ", rangeHigh=" + getRangeHigh() + ")";
        }
    }

    /**
     * The ranges list is shared with the source, not copied, so adding or removing a range on
     * either object shows on both.
     */
    public CheckBinRangeCommandDetails(CheckBinRangeCommandDetails commandDetails) {
        super(commandDetails);
        this.pan = commandDetails.pan;
        this.ranges = commandDetails.ranges;
    }

}
