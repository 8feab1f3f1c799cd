/*
 * Holds shared print-layout constants: string attribute names such as alignment, font, size,
 * offset and width, and integer codes for horizontal alignment, vertical alignment and font size.
 */
package com.selderix.sdk.print;

/**
 * 打印格式公共标签。
 */
public class PrintFormat {

	/**
	 * The horizontal alignment codes are 0 for left, 1 for center, 2 for right, and 3 and 4 for
	 * the combined layouts. They are declared out of numeric order.
	 */
	public static final int ALIGN_LEFT = 0;

	public static final int ALIGN_LEFT_RIGHT = 3;//左对齐右对齐

	public static final int ALIGN_LEFT_RIGHT_CENTER = 4;

	public static final int ALIGN_CENTER = 1;

	public static final int ALIGN_RIGHT = 2;

	public static final String ALIGN = "align";

	public static final String Y_ALIGN = "YAlign";

	/**
	 * The vertical alignment codes reuse the values 0 to 2 of the horizontal codes, so a value
	 * alone doesn't tell the two sets apart.
	 */
	public static final int Y_ALIGN_TOP = 0;

	public static final int Y_ALIGN_CENTER = 1;

	public static final int Y_ALIGN_BOTTOM = 2;

	public static final String FONT = "font";

	public static final int FONT_SMALL = 0;

	public static final int FONT_NORMAL = 1;

	public static final int FONT_LARGE = 2;

	public static final String TEXT = "text";

	public static final String BARCODE_TYPE = "barcode_type";

	public static final String FONTNAME = "fontName";

	public static final String UNDERLINE = "underline";

	public static final String FONTSIZE = "fontSize";

	public static final String FONTBOLD = "fontBold";

	public static final String HEIGHT = "height";

	public static final String EXHEIGHT = "expectedHeight";

	public static final String LINEHEIGHT = "lineHeight";
	public static final String AUTOTRUNC = "autoTrunc";
	public static final String OFFSET = "offset";//打印起始偏移位置


	public static final String WIDTH = "width";
	public static final String NEWLINE = "newline";

}
