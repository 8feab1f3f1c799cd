/*
 * Holds shared constants for the scanner code: five string keys and two nested tables of numeric
 * codes, with 16-bit codes in SymbologyCodes and 8-bit codes in ScanCodes. None of the fields is
 * computed, and no method here reads them. Each numeric field's name ends in its own value, except
 * the ScanCodes aliases.
 */
package scanner.ipc;

/**
 * Option keys and numeric code constants for the scanner service.
 */
public class ScannerConstants {
    /**
     * The key strings are compared exactly and are case-sensitive. The mixed casing here, such as
     * "KEEP_SCAN" beside "camera_type" and "isUseDefault", must be kept character for character
     * wherever these keys are matched.
     */
    public static final String KEY_CAMERA_TYPE = "camera_type";
    public static final String KEY_SCANNER_TYPE = "scanner_type";
    public static final String KEY_KEEP_SCAN = "KEEP_SCAN";
    public static final String KEY_IS_USE_DEFAULT = "isUseDefault";
    public static final String KEY_ZEBRA_PARAM = "ZEBRA_PARAM";

    /**
     * All values are compile-time constants, so they can serve as switch case labels. Within this
     * class every value is distinct, so all of them can sit in one switch without a
     * duplicate-label error.
     */
    public static class SymbologyCodes {
        /**
         * Each name carries its own value, so changing a number without renaming makes the name
         * misleading. The largest value, 1168, is well inside short's range of up to 32767.
         */
        public static final short SYMBOL_290   = 290;
        public static final short SYMBOL_291   = 291;
        public static final short SYMBOL_292   = 292;
        public static final short SYMBOL_293   = 293;
        public static final short SYMBOL_294   = 294;
        public static final short SYMBOL_298   = 298;
        public static final short SYMBOL_300   = 300;
        public static final short SYMBOL_301   = 301;
        public static final short SYMBOL_302   = 302;
        public static final short SYMBOL_303   = 303;
        public static final short SYMBOL_304   = 304;
        public static final short SYMBOL_305   = 305;
        public static final short SYMBOL_306   = 306;
        public static final short SYMBOL_313   = 313;
        public static final short SYMBOL_314   = 314;
        public static final short SYMBOL_315   = 315;
        public static final short SYMBOL_316   = 316;
        public static final short SYMBOL_317   = 317;
        public static final short SYMBOL_318   = 318;
        public static final short SYMBOL_323   = 323;
        public static final short SYMBOL_324   = 324;
        public static final short SYMBOL_326   = 326;
        public static final short SYMBOL_338   = 338;
        public static final short SYMBOL_339   = 339;
        public static final short SYMBOL_340   = 340;
        public static final short SYMBOL_341   = 341;
        public static final short SYMBOL_342   = 342;
        public static final short SYMBOL_344   = 344;
        public static final short SYMBOL_361   = 361;
        public static final short SYMBOL_366   = 366;
        public static final short SYMBOL_367   = 367;
        public static final short SYMBOL_371   = 371;
        public static final short SYMBOL_381   = 381;
        public static final short SYMBOL_397   = 397;
        public static final short SYMBOL_402   = 402;
        public static final short SYMBOL_408   = 408;
        public static final short SYMBOL_421   = 421;
        public static final short SYMBOL_427   = 427;
        public static final short SYMBOL_537   = 537;
        public static final short SYMBOL_564   = 564;
        public static final short SYMBOL_573   = 573;
        public static final short SYMBOL_574   = 574;
        public static final short SYMBOL_576   = 576;
        public static final short SYMBOL_577   = 577;
        public static final short SYMBOL_578   = 578;
        public static final short SYMBOL_579   = 579;
        public static final short SYMBOL_580   = 580;
        public static final short SYMBOL_581   = 581;
        public static final short SYMBOL_586   = 586;
        public static final short SYMBOL_587   = 587;
        public static final short SYMBOL_588   = 588;
        public static final short SYMBOL_589   = 589;
        public static final short SYMBOL_590   = 590;
        public static final short SYMBOL_592   = 592;
        public static final short SYMBOL_611   = 611;
        public static final short SYMBOL_617   = 617;
        public static final short SYMBOL_618   = 618;
        public static final short SYMBOL_619   = 619;
        public static final short SYMBOL_620   = 620;
        public static final short SYMBOL_621   = 621;
        public static final short SYMBOL_622   = 622;
        public static final short SYMBOL_623   = 623;
        public static final short SYMBOL_672   = 672;
        public static final short SYMBOL_716   = 716;
        public static final short SYMBOL_718   = 718;
        public static final short SYMBOL_728   = 728;
        public static final short SYMBOL_730   = 730;
        public static final short SYMBOL_761   = 761;
        public static final short SYMBOL_762   = 762;
        public static final short SYMBOL_900   = 900;
        public static final short SYMBOL_901   = 901;
        public static final short SYMBOL_902   = 902;
        public static final short SYMBOL_905   = 905;
        public static final short SYMBOL_1121  = 1121;
        public static final short SYMBOL_1167  = 1167;
        public static final short SYMBOL_1168  = 1168;
        /**
         * A second run starts here, from 0 upward. The table is not sorted as a whole, so a search
         * for a value has to scan both runs.
         */
        public static final short SYMBOL_0     = 0;
        public static final short SYMBOL_1     = 1;
        public static final short SYMBOL_2     = 2;
        public static final short SYMBOL_3     = 3;
        public static final short SYMBOL_4     = 4;
        public static final short SYMBOL_5     = 5;
        public static final short SYMBOL_6     = 6;
        public static final short SYMBOL_7     = 7;
        public static final short SYMBOL_8     = 8;
        public static final short SYMBOL_9     = 9;
        public static final short SYMBOL_10    = 10;
        public static final short SYMBOL_11    = 11;
        public static final short SYMBOL_12    = 12;
        public static final short SYMBOL_13    = 13;
        public static final short SYMBOL_14    = 14;
        public static final short SYMBOL_15    = 15;
        public static final short SYMBOL_16    = 16;
        public static final short SYMBOL_17    = 17;
        public static final short SYMBOL_18    = 18;
        public static final short SYMBOL_19    = 19;
        public static final short SYMBOL_20    = 20;
        public static final short SYMBOL_21    = 21;
        public static final short SYMBOL_22    = 22;
        public static final short SYMBOL_23    = 23;
        public static final short SYMBOL_24    = 24;
        public static final short SYMBOL_25    = 25;
        public static final short SYMBOL_26    = 26;
        public static final short SYMBOL_27    = 27;
        public static final short SYMBOL_28    = 28;
        public static final short SYMBOL_29    = 29;
        public static final short SYMBOL_30    = 30;
        public static final short SYMBOL_31    = 31;
        /**
         * The values jump from 31 to 34, and later runs skip numbers as well. A missing number is
         * simply absent from this table.
         */
        public static final short SYMBOL_34    = 34;
        public static final short SYMBOL_35    = 35;
        public static final short SYMBOL_36    = 36;
        public static final short SYMBOL_37    = 37;
        public static final short SYMBOL_38    = 38;
        public static final short SYMBOL_39    = 39;
        public static final short SYMBOL_40    = 40;
        public static final short SYMBOL_41    = 41;
        public static final short SYMBOL_42    = 42;
        public static final short SYMBOL_43    = 43;
        public static final short SYMBOL_44    = 44;
        public static final short SYMBOL_45    = 45;
        public static final short SYMBOL_46    = 46;
        public static final short SYMBOL_47    = 47;
        public static final short SYMBOL_48    = 48;
        public static final short SYMBOL_49    = 49;
        public static final short SYMBOL_50    = 50;
        public static final short SYMBOL_51    = 51;
        public static final short SYMBOL_52    = 52;
        public static final short SYMBOL_54    = 54;
        public static final short SYMBOL_55    = 55;
        public static final short SYMBOL_77    = 77;
        public static final short SYMBOL_78    = 78;
        public static final short SYMBOL_80    = 80;
        public static final short SYMBOL_82    = 82;
        public static final short SYMBOL_83    = 83;
        public static final short SYMBOL_84    = 84;
        public static final short SYMBOL_85    = 85;
        public static final short SYMBOL_86    = 86;
        public static final short SYMBOL_89    = 89;
        public static final short SYMBOL_90    = 90;
        public static final short SYMBOL_91    = 91;
        public static final short SYMBOL_93    = 93;
        public static final short SYMBOL_94    = 94;
        public static final short SYMBOL_95    = 95;
        public static final short SYMBOL_96    = 96;
        public static final short SYMBOL_123   = 123;
        public static final short SYMBOL_136   = 136;
        public static final short SYMBOL_137   = 137;
        public static final short SYMBOL_138   = 138;
        public static final short SYMBOL_209   = 209;
        public static final short SYMBOL_210   = 210;
        public static final short SYMBOL_223   = 223;
        public static final short SYMBOL_227   = 227;
        public static final short SYMBOL_231   = 231;
    }

    /**
     * Every value lies between 0x00 and 0x0C, so each fits a signed byte without turning negative,
     * and widening to int keeps the same number.
     */
    public static class ScanCodes {
        public static final byte CODE_0        = 0x00;
        public static final byte CODE_1        = 0x01;
        public static final byte CODE_2        = 0x02;
        public static final byte CODE_3        = 0x03;
        public static final byte CODE_4        = 0x04;
        public static final byte CODE_5        = 0x05;
        public static final byte CODE_6        = 0x06;
        public static final byte CODE_7        = 0x07;
        public static final byte CODE_8        = 0x08;
        public static final byte CODE_9        = 0x09;
        public static final byte CODE_10       = 0x0A;
        public static final byte CODE_11       = 0x0B;
        public static final byte CODE_12       = 0x0C;
        /**
         * The aliases from here on repeat values already defined above: CODE_0_ALT equals CODE_0,
         * CODE_7_ALT equals CODE_7, and so on. A switch that used both names of a pair as case
         * labels would fail to compile with a duplicate label, and a comparison cannot tell the
         * two names apart.
         */
        public static final byte CODE_0_ALT    = 0x00;
        public static final byte CODE_7_ALT    = 0x07;
        public static final byte CODE_9_ALT    = 0x09;
        /**
         * CODE_0_ALT2 is the third name for 0x00, and CODE_1_ALT2 below is the third for 0x01.
         * Equality checks treat all three names of a value the same.
         */
        public static final byte CODE_0_ALT2   = 0x00;
        public static final byte CODE_1_ALT    = 0x01;
        public static final byte CODE_2_ALT    = 0x02;
        public static final byte CODE_1_ALT2   = 0x01;
        public static final byte CODE_3_ALT    = 0x03;
        public static final byte CODE_4_ALT    = 0x04;
    }
}
