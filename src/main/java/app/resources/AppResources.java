/*
 * Holds integer resource identifiers as public static fields in nested classes, one class for each
 * kind: dimensions, layout, colors, attributes, drawables, styles, menus, theme, views and
 * styleables. The fields are not final, so any code can reassign them, and later readers see the
 * new value. StyleableIds pairs int arrays with index fields whose values are positions.
 */
package app.resources;

public final class AppResources {

    /**
     * dimenA to dimenG run consecutively, and so do dimenH to dimenV, with a gap between the two
     * runs.
     */
    public static final class DimenIds {
        public static int dimenA = 2131165274;
        public static int dimenB = 2131165275;
        public static int dimenC = 2131165276;
        public static int dimenD = 2131165277;
        public static int dimenE = 2131165278;
        public static int dimenF = 2131165279;
        public static int dimenG = 2131165280;
        public static int dimenH = 2131165742;
        public static int dimenI = 2131165743;
        public static int dimenJ = 2131165744;
        public static int dimenK = 2131165745;
        public static int dimenL = 2131165746;
        public static int dimenM = 2131165747;
        public static int dimenN = 2131165748;
        public static int dimenO = 2131165749;
        public static int dimenP = 2131165750;
        public static int dimenQ = 2131165751;
        public static int dimenR = 2131165752;
        public static int dimenS = 2131165753;
        public static int dimenT = 2131165754;
        public static int dimenU = 2131165755;
        public static int dimenV = 2131165756;
    }

    public static final class LayoutIds {
        public static int layoutA = 2131427381;
    }

    public static final class ColorIds {
        public static int colorA = 2131100305;
        public static int colorB = 2131100306;
        public static int colorC = 2131100333;
        public static int colorD = 2131100343;
    }

    /**
     * Several of these values appear again inside the styleable arrays below. For example, attrC
     * to attrH are the first six entries of styleableArrayG.
     */
    public static final class AttrIds {
        public static int attrA = 2130968620;
        public static int attrB = 2130969022;
        public static int attrC = 2130969024;
        public static int attrD = 2130969025;
        public static int attrE = 2130969026;
        public static int attrF = 2130969027;
        public static int attrG = 2130969028;
        public static int attrH = 2130969029;
        public static int attrI = 2130969031;
        public static int attrJ = 2130969032;
        public static int attrK = 2130969033;
        public static int attrL = 2130969690;
    }

    /**
     * Twelve consecutive values, from drawableA through drawableL.
     */
    public static final class DrawableIds {
        public static int drawableA = 2131230956;
        public static int drawableB = 2131230957;
        public static int drawableC = 2131230958;
        public static int drawableD = 2131230959;
        public static int drawableE = 2131230960;
        public static int drawableF = 2131230961;
        public static int drawableG = 2131230962;
        public static int drawableH = 2131230963;
        public static int drawableI = 2131230964;
        public static int drawableJ = 2131230965;
        public static int drawableK = 2131230966;
        public static int drawableL = 2131230967;
    }

    /**
     * The values ascend, but with gaps, so neighbouring names do not imply neighbouring numbers.
     */
    public static final class StyleIds {
        public static int styleA = 2131886515;
        public static int styleB = 2131886516;
        public static int styleC = 2131886518;
        public static int styleD = 2131886521;
        public static int styleE = 2131886523;
        public static int styleF = 2131886867;
        public static int styleG = 2131886868;
    }

    public static final class MenuIds {
        public static int menuA = 2131558530;
        public static int menuB = 2131558531;
        public static int menuC = 2131558538;
        public static int menuD = 2131558539;
        public static int menuE = 2131558543;
        public static int menuF = 2131558544;
    }

    public static final class ThemeIds {
        public static int themeA = 2131821175;
    }

    /**
     * The values ascend from viewA to viewUpperB, with viewUpperA and viewUpperB coming after
     * viewZ.
     */
    public static final class ViewIds {
        public static int viewA = 2131361851;
        public static int viewB = 2131361853;
        public static int viewC = 2131361854;
        public static int viewD = 2131361860;
        public static int viewE = 2131361861;
        public static int viewF = 2131361877;
        public static int viewG = 2131361891;
        public static int viewH = 2131361942;
        public static int viewI = 2131362045;
        public static int viewJ = 2131362070;
        public static int viewK = 2131362071;
        public static int viewL = 2131362081;
        public static int viewM = 2131362085;
        public static int viewN = 2131362098;
        public static int viewO = 2131362100;
        public static int viewP = 2131362184;
        public static int viewQ = 2131362186;
        public static int viewR = 2131362187;
        public static int viewS = 2131362188;
        public static int viewT = 2131362236;
        public static int viewU = 2131362238;
        public static int viewV = 2131362320;
        public static int viewW = 2131362321;
        public static int viewX = 2131362322;
        public static int viewY = 2131362328;
        public static int viewZ = 2131362329;
        public static int viewUpperA = 2131362348;
        public static int viewUpperB = 2131362349;
    }

    public static final class StyleableIds {
        /**
         * Five entries. Indexes A to E hold 0 to 4, one for each position. Position 3 holds the
         * same value as attrA.
         */
        public static int[] styleableArrayA = {16843173, 16843551, 16844359, 2130968620, 2130969124};
        public static int styleableIndexA = 0;
        public static int styleableIndexB = 1;
        public static int styleableIndexC = 2;
        public static int styleableIndexD = 3;
        public static int styleableIndexE = 4;

        /**
         * Seven entries. The first six equal attrC through attrH, and the seventh falls
         * numerically between attrH and attrI.
         */
        public static int[] styleableArrayG = {2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030};
        public static int styleableIndexF = 5;
        public static int styleableIndexG = 6;
        public static int styleableIndexH = 7;
        public static int styleableIndexI = 8;
        public static int styleableIndexJ = 9;
        public static int styleableIndexK = 10;
        public static int styleableIndexL = 11;

        /**
         * Ten entries: five small values, then attrB, attrI, attrJ, attrK and attrL in that order.
         * Indexes N and O hold 0 and 1.
         */
        public static int[] styleableArrayO = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969022, 2130969031, 2130969032,
                2130969033, 2130969690};
        public static int styleableIndexN = 0;
        public static int styleableIndexO = 1;

        /**
         * Twelve entries, all in the smaller value range. Indexes b to f hold 0 to 4.
         */
        public static int[] styleableArrayZ = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static int styleableIndexb = 0;
        public static int styleableIndexc = 1;
        public static int styleableIndexd = 2;
        public static int styleableIndexe = 3;
        public static int styleableIndexf = 4;

        /**
         * Two entries; the first equals the first entry of styleableArrayA.
         */
        public static int[] styleableArrayM = {16843173, 16844052};
        public static int styleableIndexh = 0;
        public static int styleableIndexi = 1;
        public static int styleableIndexj = 2;
        public static int styleableIndexk = 3;
        public static int styleableIndexl = 4;
        public static int styleableIndexm = 5;
        public static int styleableIndexn = 6;
        public static int styleableIndexp = 0;
        public static int styleableIndexq = 1;
        public static int styleableIndexr = 2;
        public static int styleableIndexs = 3;
        public static int styleableIndext = 4;
        public static int styleableIndexu = 5;
        public static int styleableIndexv = 6;
        public static int styleableIndexw = 7;
        public static int styleableIndexx = 8;
        public static int styleableIndexy = 9;
    }
}
