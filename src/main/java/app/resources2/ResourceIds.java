/*
 * Holds integer identifiers grouped by resource kind in nested classes, plus Styleable int arrays
 * that are each paired with index fields naming positions in that array. No logic runs here:
 * callers read a field to get an id, or read an array and then one of its index fields to find
 * where an entry sits. Every field is public static and not final, so none is a compile-time
 * constant; readers get whatever value the field holds at run time, and these fields cannot serve
 * as switch case labels. The arrays store raw numbers rather than references to the Attr fields,
 * so changing an Attr value leaves every array as it is.
 */
package app.resources2;

/**
 * Resource ids and styleable attribute tables with their indices.
 */
public final class ResourceIds {
    /**
     * Holds a single id; all other code reaches it through this one field.
     */
    public static final class Animation2 {
        public static int anim_7f010025 = 2130772005;
    }

    /**
     * Values rise by exactly one from each field to the next, from 2130837507 to 2130837512.
     */
    public static final class Animator {
        public static int animator_7f020003 = 2130837507;
        public static int animator_7f020004 = 2130837508;
        public static int animator_7f020005 = 2130837509;
        public static int animator_7f020006 = 2130837510;
        public static int animator_7f020007 = 2130837511;
        public static int animator_7f020008 = 2130837512;
    }

    /**
     * Several of these values reappear as array entries in Styleable; for example, 2130968620 here
     * is also slot 3 of colorAlphaAttrs. Those entries are copies of the number, so an edit here
     * must be repeated in the arrays by hand.
     */
    public static final class Attr {
        public static int attr_7f04002c = 2130968620;
        public static int attr_7f0401be = 2130969022;
        public static int attr_7f0401c0 = 2130969024;
        public static int attr_7f0401c1 = 2130969025;
        public static int attr_7f0401c2 = 2130969026;
        public static int attr_7f0401c3 = 2130969027;
        public static int attr_7f0401c4 = 2130969028;
        public static int attr_7f0401c5 = 2130969029;
        public static int attr_7f0401c7 = 2130969031;
        public static int attr_7f0401c8 = 2130969032;
        public static int attr_7f0401c9 = 2130969033;
        public static int attr_7f04045a = 2130969690;
    }

    public static final class Color2 {
        public static int color_7f060291 = 2131100305;
        public static int color_7f060292 = 2131100306;
        public static int color_7f0602ad = 2131100333;
        public static int color_7f0602b7 = 2131100343;
    }

    /**
     * Forms two runs of consecutive values, 2131165274 to 2131165280 and 2131165742 to 2131165756,
     * with a gap between them.
     */
    public static final class Dimension {
        public static int dimen_7f07005a = 2131165274;
        public static int dimen_7f07005b = 2131165275;
        public static int dimen_7f07005c = 2131165276;
        public static int dimen_7f07005d = 2131165277;
        public static int dimen_7f07005e = 2131165278;
        public static int dimen_7f07005f = 2131165279;
        public static int dimen_7f070060 = 2131165280;
        public static int dimen_7f07022e = 2131165742;
        public static int dimen_7f07022f = 2131165743;
        public static int dimen_7f070230 = 2131165744;
        public static int dimen_7f070231 = 2131165745;
        public static int dimen_7f070232 = 2131165746;
        public static int dimen_7f070233 = 2131165747;
        public static int dimen_7f070234 = 2131165748;
        public static int dimen_7f070235 = 2131165749;
        public static int dimen_7f070236 = 2131165750;
        public static int dimen_7f070237 = 2131165751;
        public static int dimen_7f070238 = 2131165752;
        public static int dimen_7f070239 = 2131165753;
        public static int dimen_7f07023a = 2131165754;
        public static int dimen_7f07023b = 2131165755;
        public static int dimen_7f07023c = 2131165756;
    }

    /**
     * Values run consecutively from 2131230956 to 2131230967, one per field.
     */
    public static final class Drawable2 {
        public static int drawable_7f0800ec = 2131230956;
        public static int drawable_7f0800ed = 2131230957;
        public static int drawable_7f0800ee = 2131230958;
        public static int drawable_7f0800ef = 2131230959;
        public static int drawable_7f0800f0 = 2131230960;
        public static int drawable_7f0800f1 = 2131230961;
        public static int drawable_7f0800f2 = 2131230962;
        public static int drawable_7f0800f3 = 2131230963;
        public static int drawable_7f0800f4 = 2131230964;
        public static int drawable_7f0800f5 = 2131230965;
        public static int drawable_7f0800f6 = 2131230966;
        public static int drawable_7f0800f7 = 2131230967;
    }

    /**
     * Values ascend through the list but leave gaps; for example, 2131361839 is followed by
     * 2131361851. Ordering here has no effect on lookups because each id is read by field name.
     */
    public static final class Id {
        public static int id_7f0a000f = 2131361807;
        public static int id_7f0a0010 = 2131361808;
        public static int id_7f0a0011 = 2131361809;
        public static int id_7f0a0012 = 2131361810;
        public static int id_7f0a0013 = 2131361811;
        public static int id_7f0a0014 = 2131361812;
        public static int id_7f0a0015 = 2131361813;
        public static int id_7f0a0016 = 2131361814;
        public static int id_7f0a0017 = 2131361815;
        public static int id_7f0a0018 = 2131361816;
        public static int id_7f0a0019 = 2131361817;
        public static int id_7f0a001a = 2131361818;
        public static int id_7f0a001b = 2131361819;
        public static int id_7f0a001c = 2131361820;
        public static int id_7f0a001d = 2131361821;
        public static int id_7f0a001e = 2131361822;
        public static int id_7f0a001f = 2131361823;
        public static int id_7f0a0020 = 2131361824;
        public static int id_7f0a0021 = 2131361825;
        public static int id_7f0a0022 = 2131361826;
        public static int id_7f0a0023 = 2131361827;
        public static int id_7f0a0024 = 2131361828;
        public static int id_7f0a0025 = 2131361829;
        public static int id_7f0a0026 = 2131361830;
        public static int id_7f0a0027 = 2131361831;
        public static int id_7f0a0028 = 2131361832;
        public static int id_7f0a0029 = 2131361833;
        public static int id_7f0a002a = 2131361834;
        public static int id_7f0a002b = 2131361835;
        public static int id_7f0a002c = 2131361836;
        public static int id_7f0a002d = 2131361837;
        public static int id_7f0a002e = 2131361838;
        public static int id_7f0a002f = 2131361839;
        public static int id_7f0a003b = 2131361851;
        public static int id_7f0a003d = 2131361853;
        public static int id_7f0a003e = 2131361854;
        public static int id_7f0a0044 = 2131361860;
        public static int id_7f0a0045 = 2131361861;
        public static int id_7f0a0055 = 2131361877;
        public static int id_7f0a0063 = 2131361891;
        public static int id_7f0a0096 = 2131361942;
        public static int id_7f0a00c2 = 2131361986;
        public static int id_7f0a00fd = 2131362045;
        public static int id_7f0a00ff = 2131362047;
        public static int id_7f0a0116 = 2131362070;
        public static int id_7f0a0117 = 2131362071;
        public static int id_7f0a0121 = 2131362081;
        public static int id_7f0a0125 = 2131362085;
        public static int id_7f0a0132 = 2131362098;
        public static int id_7f0a0134 = 2131362100;
        public static int id_7f0a0188 = 2131362184;
        public static int id_7f0a018a = 2131362186;
        public static int id_7f0a018b = 2131362187;
        public static int id_7f0a018c = 2131362188;
        public static int id_7f0a01bc = 2131362236;
        public static int id_7f0a01be = 2131362238;
        public static int id_7f0a01ed = 2131362285;
        public static int id_7f0a0207 = 2131362311;
        public static int id_7f0a0208 = 2131362312;
        public static int id_7f0a0209 = 2131362313;
        public static int id_7f0a020a = 2131362314;
        public static int id_7f0a020e = 2131362318;
        public static int id_7f0a0210 = 2131362320;
        public static int id_7f0a0211 = 2131362321;
        public static int id_7f0a0212 = 2131362322;
        public static int id_7f0a0218 = 2131362328;
        public static int id_7f0a0219 = 2131362329;
        public static int id_7f0a022c = 2131362348;
        public static int id_7f0a022d = 2131362349;
        public static int id_7f0a0250 = 2131362384;
        public static int id_7f0a0251 = 2131362385;
        public static int id_7f0a0252 = 2131362386;
        public static int id_7f0a0256 = 2131362390;
    }

    /**
     * Holds a single integer-resource id.
     */
    public static final class Integer {
        public static int integer_7f0b0035 = 2131427381;
    }

    /**
     * Values ascend with gaps, from 2131558432 to 2131558544.
     */
    public static final class Layout {
        public static int layout_7f0d0020 = 2131558432;
        public static int layout_7f0d0082 = 2131558530;
        public static int layout_7f0d0083 = 2131558531;
        public static int layout_7f0d008a = 2131558538;
        public static int layout_7f0d008b = 2131558539;
        public static int layout_7f0d008f = 2131558543;
        public static int layout_7f0d0090 = 2131558544;
    }

    /**
     * Holds a single string-resource id.
     */
    public static final class Str {
        public static int string_7f110277 = 2131821175;
    }

    /**
     * Values ascend with gaps, from 2131886515 to 2131886868.
     */
    public static final class Style {
        public static int style_7f1201b3 = 2131886515;
        public static int style_7f1201b4 = 2131886516;
        public static int style_7f1201b6 = 2131886518;
        public static int style_7f1201b9 = 2131886521;
        public static int style_7f1201bb = 2131886523;
        public static int style_7f120313 = 2131886867;
        public static int style_7f120314 = 2131886868;
    }

    /**
     * Each int array is followed by index fields named with the array's prefix, and each index
     * field holds its entry's position, counting from zero. Every array here is in ascending
     * numeric order. Inserting a value means renumbering every later index field, or lookups will
     * read the wrong slot.
     */
    public static final class Styleable {
        /**
         * Five entries, indexes 0 to 4. Slot 3 holds 2130968620, so reading with
         * colorAlphaAttrs_7f04002c (3) yields that entry.
         */
        public static int[] colorAlphaAttrs = {16843173, 16843551, 16844359, 2130968620, 2130969124};
        /**
         * Has no initializer, so Java gives it the default 0, the first slot. Every array's first
         * index field relies on that same default.
         */
        public static int colorAlphaAttrs_010101a5;
        public static int colorAlphaAttrs_0101031f = 1;
        public static int colorAlphaAttrs_01010647 = 2;
        public static int colorAlphaAttrs_7f04002c = 3;
        public static int colorAlphaAttrs_7f040224 = 4;

        /**
         * Seven consecutive values, 2130969024 to 2130969030, indexed 0 to 6 by the fields below.
         */
        public static int[] attrs7f0401c0 = {2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030};
        /**
         * Defaults to 0 like the other first-slot fields; the last field below,
         * attrs7f0401c0_7f0401c6, is 6 and marks the final slot.
         */
        public static int attrs7f0401c0_7f0401c0;
        public static int attrs7f0401c0_7f0401c1 = 1;
        public static int attrs7f0401c0_7f0401c2 = 2;
        public static int attrs7f0401c0_7f0401c3 = 3;
        public static int attrs7f0401c0_7f0401c4 = 4;
        public static int attrs7f0401c0_7f0401c5 = 5;
        public static int attrs7f0401c0_7f0401c6 = 6;

        /**
         * Ten entries across two source lines; the first five are the smaller values and the last
         * five the larger ones, indexed 0 to 9.
         */
        public static int[] attrs01010532 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969022, 2130969031, 2130969032,
                2130969033, 2130969690};
        /**
         * Defaults to 0. The highest index below is 9, which equals the array length minus one.
         */
        public static int attrs01010532_01010532;
        public static int attrs01010532_01010533 = 1;
        public static int attrs01010532_0101053f = 2;
        public static int attrs01010532_0101056f = 3;
        public static int attrs01010532_01010570 = 4;
        public static int attrs01010532_7f0401be = 5;
        public static int attrs01010532_7f0401c7 = 6;
        public static int attrs01010532_7f0401c8 = 7;
        public static int attrs01010532_7f0401c9 = 8;
        public static int attrs01010532_7f04045a = 9;

        /**
         * Three entries. Slot 2 holds 16842961, which nameTagAttrs below also holds, but at a
         * different position.
         */
        public static int[] nameIdTagAttrs = {16842755, 16842960, 16842961};
        /**
         * Defaults to 0, pointing at 16842755, the entry this array shares with nameTagAttrs at
         * the same slot.
         */
        public static int nameIdTagAttrs_01010003;
        public static int nameIdTagAttrs_010100d0 = 1;
        public static int nameIdTagAttrs_010100d1 = 2;

        /**
         * Equals nameIdTagAttrs with its middle value 16842960 removed, so 16842961 moves from
         * slot 2 there to slot 1 here. The index fields of the two arrays are therefore not
         * interchangeable.
         */
        public static int[] nameTagAttrs = {16842755, 16842961};
        /**
         * Defaults to 0; slot 0 holds the same value as slot 0 of nameIdTagAttrs.
         */
        public static int nameTagAttrs_01010003;
        public static int nameTagAttrs_010100d1 = 1;

        /**
         * Twelve entries across two source lines, indexed 0 to 11 in the same ascending order as
         * the fields below.
         */
        public static int[] gradientAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        /**
         * Defaults to 0, the smallest value, 16843165.
         */
        public static int gradientAttrs_0101019d;
        public static int gradientAttrs_0101019e = 1;
        public static int gradientAttrs_010101a1 = 2;
        public static int gradientAttrs_010101a2 = 3;
        public static int gradientAttrs_010101a3 = 4;
        public static int gradientAttrs_010101a4 = 5;
        public static int gradientAttrs_01010201 = 6;
        public static int gradientAttrs_0101020b = 7;
        public static int gradientAttrs_01010510 = 8;
        public static int gradientAttrs_01010511 = 9;
        public static int gradientAttrs_01010512 = 10;
        /**
         * The last slot; any value appended to the array would take index 12.
         */
        public static int gradientAttrs_01010513 = 11;

        /**
         * Two entries. Slot 0 holds 16843173, the same value as slot 0 of colorAlphaAttrs, so both
         * arrays find it at index 0.
         */
        public static int[] colorOffsetAttrs = {16843173, 16844052};
        /**
         * Defaults to 0, matching colorAlphaAttrs_010101a5 for the shared first value.
         */
        public static int colorOffsetAttrs_010101a5;
        /**
         * Points at 16844052, the only entry that is not also in colorAlphaAttrs.
         */
        public static int colorOffsetAttrs_01010514 = 1;
    }
}
