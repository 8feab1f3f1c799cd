/*
 * Holds integer identifier constants grouped into nested static classes, one class per kind of
 * entry, with no methods or behavior of its own. Callers read the fields directly, and nothing
 * here computes or checks a value. Styleable ties the groups together: its int arrays list values
 * that also appear as Attr fields, alongside values starting 0x0101, and its plain int fields are
 * small positions that count up from 0 in runs. Every field is static and set when the class
 * loads, so a field without an initializer reads as 0.
 */
package app.resources3;

/**
 * Declared final and holding only nested classes, so it serves purely as a namespace for static
 * fields and cannot be subclassed.
 */
public final class AppResources {

  /**
   * attrD through attrI run consecutively from 0x7f0401c0 to 0x7f0401c5, and attrJ resumes at
   * 0x7f0401c7; the value between them appears only as the last entry of Styleable.styleableArrR.
   */
  public static final class Attr {

    /**
     * attrA has the same value as index 3 of styleableArrA, so that array position and this field
     * refer to one entry.
     */
    public static int attrA = 0x7f04002c;

    public static int attrB = 0x7f040120;

    /**
     * attrC, attrJ, attrK, attrL and attrU are, in that order, the last five entries of
     * styleableArrZ.
     */
    public static int attrC = 0x7f0401be;

    public static int attrD = 0x7f0401c0;

    public static int attrE = 0x7f0401c1;

    public static int attrF = 0x7f0401c2;

    public static int attrG = 0x7f0401c3;

    public static int attrH = 0x7f0401c4;

    public static int attrI = 0x7f0401c5;

    public static int attrJ = 0x7f0401c7;

    public static int attrK = 0x7f0401c8;

    public static int attrL = 0x7f0401c9;

    /**
     * attrM and attrT are exactly the two entries of styleableArrG, in that order.
     */
    public static int attrM = 0x7f040223;

    /**
     * attrN through attrS equal entries 1 to 6 of styleableArrJ, which follow its single
     * 0x010100b3 value at index 0.
     */
    public static int attrN = 0x7f04022e;

    public static int attrO = 0x7f04022f;

    public static int attrP = 0x7f040230;

    public static int attrQ = 0x7f040261;

    public static int attrR = 0x7f04026b;

    public static int attrS = 0x7f04026c;

    public static int attrT = 0x7f040396;

    public static int attrU = 0x7f04045a;
  }

  public static final class Bool {

    public static int boolA = 0x7f060291;

    public static int boolB = 0x7f060292;

    public static int boolC = 0x7f0602ad;

    public static int boolD = 0x7f0602b7;
  }

  public static final class Dimen {

    /**
     * dimenA to dimenG are consecutive values ending at 0x7f070060, and dimenH to dimenV form a
     * second consecutive run starting at 0x7f07022e.
     */
    public static int dimenA = 0x7f07005a;

    public static int dimenB = 0x7f07005b;

    public static int dimenC = 0x7f07005c;

    public static int dimenD = 0x7f07005d;

    public static int dimenE = 0x7f07005e;

    public static int dimenF = 0x7f07005f;

    public static int dimenG = 0x7f070060;

    public static int dimenH = 0x7f07022e;

    public static int dimenI = 0x7f07022f;

    public static int dimenJ = 0x7f070230;

    public static int dimenK = 0x7f070231;

    public static int dimenL = 0x7f070232;

    public static int dimenM = 0x7f070233;

    public static int dimenN = 0x7f070234;

    public static int dimenO = 0x7f070235;

    public static int dimenP = 0x7f070236;

    public static int dimenQ = 0x7f070237;

    public static int dimenR = 0x7f070238;

    public static int dimenS = 0x7f070239;

    public static int dimenT = 0x7f07023a;

    public static int dimenU = 0x7f07023b;

    public static int dimenV = 0x7f07023c;
  }

  public static final class Drawable2 {

    /**
     * The twelve values run consecutively from 0x7f0800ec to 0x7f0800f7, one per field in
     * declaration order.
     */
    public static int drawableA = 0x7f0800ec;

    public static int drawableB = 0x7f0800ed;

    public static int drawableC = 0x7f0800ee;

    public static int drawableD = 0x7f0800ef;

    public static int drawableE = 0x7f0800f0;

    public static int drawableF = 0x7f0800f1;

    public static int drawableG = 0x7f0800f2;

    public static int drawableH = 0x7f0800f3;

    public static int drawableI = 0x7f0800f4;

    public static int drawableJ = 0x7f0800f5;

    public static int drawableK = 0x7f0800f6;

    public static int drawableL = 0x7f0800f7;
  }

  /**
   * Declaration order does not follow value order: idLa through idLz run consecutively from
   * 0x7f0a000f to 0x7f0a0028, and idA picks up at 0x7f0a0029, so sorting by value puts those idL
   * fields first.
   */
  public static final class Id {

    public static int idA = 0x7f0a0029;

    public static int idB = 0x7f0a002a;

    public static int idC = 0x7f0a002b;

    public static int idD = 0x7f0a002c;

    public static int idE = 0x7f0a002d;

    public static int idF = 0x7f0a002e;

    public static int idG = 0x7f0a002f;

    public static int idH = 0x7f0a003b;

    public static int idI = 0x7f0a003d;

    public static int idJ = 0x7f0a003e;

    public static int idK = 0x7f0a0044;

    public static int idL = 0x7f0a0045;

    public static int idM = 0x7f0a0055;

    public static int idN = 0x7f0a0063;

    public static int idO = 0x7f0a0064;

    public static int idP = 0x7f0a0096;

    public static int idQ = 0x7f0a00c2;

    public static int idR = 0x7f0a00e4;

    public static int idS = 0x7f0a00fd;

    public static int idT = 0x7f0a0116;

    public static int idU = 0x7f0a0117;

    public static int idV = 0x7f0a0121;

    public static int idW = 0x7f0a0125;

    public static int idX = 0x7f0a012c;

    public static int idY = 0x7f0a0132;

    public static int idZ = 0x7f0a0134;

    public static int idLa = 0x7f0a000f;

    /**
     * Each field ending in 0 is declared right after its unsuffixed partner, but the suffixed
     * values form their own ascending series from 0x7f0a0187, with gaps, and do not track the
     * partner's value.
     */
    public static int idLa0 = 0x7f0a0187;

    public static int idLb = 0x7f0a0010;

    public static int idLb0 = 0x7f0a0188;

    public static int idLc = 0x7f0a0011;

    public static int idLc0 = 0x7f0a018a;

    public static int idLd = 0x7f0a0012;

    public static int idLd0 = 0x7f0a018b;

    public static int idLe = 0x7f0a0013;

    public static int idLe0 = 0x7f0a018c;

    public static int idLf = 0x7f0a0014;

    public static int idLf0 = 0x7f0a01ba;

    public static int idLg = 0x7f0a0015;

    public static int idLg0 = 0x7f0a01bc;

    public static int idLh = 0x7f0a0016;

    public static int idLh0 = 0x7f0a01be;

    public static int idLi = 0x7f0a0017;

    public static int idLi0 = 0x7f0a01f8;

    public static int idLj = 0x7f0a0018;

    public static int idLj0 = 0x7f0a0207;

    public static int idLk = 0x7f0a0019;

    public static int idLk0 = 0x7f0a0208;

    public static int idLl = 0x7f0a001a;

    public static int idLl0 = 0x7f0a0209;

    public static int idLm = 0x7f0a001b;

    public static int idLm0 = 0x7f0a020a;

    public static int idLn = 0x7f0a001c;

    public static int idLn0 = 0x7f0a020e;

    public static int idLo = 0x7f0a001d;

    public static int idLo0 = 0x7f0a0210;

    public static int idLp = 0x7f0a001e;

    public static int idLp0 = 0x7f0a0211;

    public static int idLq = 0x7f0a001f;

    public static int idLq0 = 0x7f0a0212;

    public static int idLr = 0x7f0a0020;

    public static int idLr0 = 0x7f0a0218;

    public static int idLs = 0x7f0a0021;

    public static int idLs0 = 0x7f0a0219;

    public static int idLt = 0x7f0a0022;

    public static int idLt0 = 0x7f0a022c;

    public static int idLu = 0x7f0a0023;

    public static int idLu0 = 0x7f0a022d;

    public static int idLv = 0x7f0a0024;

    public static int idLv0 = 0x7f0a0232;

    public static int idLw = 0x7f0a0025;

    public static int idLx = 0x7f0a0026;

    public static int idLy = 0x7f0a0027;

    public static int idLz = 0x7f0a0028;
  }

  public static final class Layout {

    public static int layoutA = 0x7f0b0035;
  }

  public static final class Menu2 {

    public static int menuA = 0x7f0d0020;

    public static int menuB = 0x7f0d0082;

    public static int menuC = 0x7f0d0083;

    public static int menuD = 0x7f0d008a;

    public static int menuE = 0x7f0d008b;

    public static int menuF = 0x7f0d008f;

    public static int menuG = 0x7f0d0090;
  }

  public static final class Style {

    public static int styleA = 0x7f110277;
  }

  /**
   * A nested class named String shadows java.lang.String everywhere inside AppResources, so code
   * in this file that means the standard type must spell out java.lang.String.
   */
  public static final class String {

    public static int stringA = 0x7f1201b3;

    public static int stringB = 0x7f1201b4;

    public static int stringC = 0x7f1201b6;

    public static int stringD = 0x7f1201b9;

    public static int stringE = 0x7f1201bb;

    public static int stringF = 0x7f120313;

    public static int stringG = 0x7f120314;

    public static int stringH = 0x7f120425;
  }

  /**
   * Each plain int field holds a position into one of the arrays below rather than an identifier;
   * a run restarts at 0 wherever a field has no initializer, because a static int defaults to 0.
   */
  public static final class Styleable {

    /**
     * styleableA through styleableJ cover positions 0 to 9, ten in all, which matches the ten
     * entries of styleableArrZ.
     */
    public static int styleableA;

    public static int styleableB = 0x00000001;

    public static int styleableC = 0x00000002;

    public static int styleableD = 0x00000003;

    public static int styleableE = 0x00000004;

    public static int styleableF = 0x00000005;

    public static int styleableG = 0x00000006;

    public static int styleableH = 0x00000007;

    public static int styleableI = 0x00000008;

    public static int styleableJ = 0x00000009;

    /**
     * styleableL through styleableW cover positions 0 to 11, matching the twelve entries of
     * styleableArrK.
     */
    public static int styleableL;

    public static int styleableM = 0x00000001;

    public static int styleableN = 0x00000002;

    public static int styleableO = 0x00000003;

    public static int styleableP = 0x00000004;

    public static int styleableQ = 0x00000005;

    public static int styleableR = 0x00000006;

    public static int styleableS = 0x00000007;

    public static int styleableT = 0x00000008;

    public static int styleableU = 0x00000009;

    public static int styleableV = 0x0000000a;

    public static int styleableW = 0x0000000b;

    /**
     * A two-position run, 0 and 1; styleableArrG and styleableArrX are the arrays with two
     * entries.
     */
    public static int styleableY;

    public static int styleableZ = 0x00000001;

    /**
     * styleableLb through styleableLf span positions 0 to 4, the length of the five-entry
     * styleableArrA.
     */
    public static int styleableLb;

    public static int styleableLc = 0x00000001;

    public static int styleableLd = 0x00000002;

    public static int styleableLe = 0x00000003;

    public static int styleableLf = 0x00000004;

    public static int styleableLh;

    public static int styleableLi = 0x00000001;

    /**
     * This run and the later styleableLs through styleableLy each span positions 0 to 6, the
     * length shared by styleableArrJ and styleableArrR.
     */
    public static int styleableLk;

    public static int styleableLl = 0x00000001;

    public static int styleableLm = 0x00000002;

    public static int styleableLn = 0x00000003;

    public static int styleableLo = 0x00000004;

    public static int styleableLp = 0x00000005;

    public static int styleableLq = 0x00000006;

    public static int styleableLs;

    public static int styleableLt = 0x00000001;

    public static int styleableLu = 0x00000002;

    public static int styleableLv = 0x00000003;

    public static int styleableLw = 0x00000004;

    public static int styleableLx = 0x00000005;

    public static int styleableLy = 0x00000006;

    /**
     * Entries are read by position through the index fields above; for example, position 3 here
     * holds 0x7f04002c, the value of Attr.attrA.
     */
    public static int[] styleableArrA = new int[] {
    	    0x010101a5, 0x0101031f, 0x01010647, 0x7f04002c, 0x7f040224, 
    	  };

    public static int[] styleableArrG = new int[] {
    	    0x7f040223, 0x7f040396, 
    	  };

    public static int[] styleableArrJ = new int[] {
    	    0x010100b3, 0x7f04022e, 0x7f04022f, 0x7f040230, 0x7f040261, 
    	    0x7f04026b, 0x7f04026c, 
    	  };

    /**
     * The six entries before the last equal attrD through attrI, while the last, 0x7f0401c6,
     * matches no Attr field.
     */
    public static int[] styleableArrR = new int[] {
    	    0x7f0401c0, 0x7f0401c1, 0x7f0401c2, 0x7f0401c3, 0x7f0401c4, 
    	    0x7f0401c5, 0x7f0401c6, 
    	  };

    /**
     * Every array here is in ascending numeric order, so the 0x0101 values always come before the
     * 0x7f04 ones; inserting a value would shift later positions, and any index field pointing
     * past it would then name a different entry.
     */
    public static int[] styleableArrZ = new int[] {
    	    0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 
    	    0x7f0401be, 0x7f0401c7, 0x7f0401c8, 0x7f0401c9, 
    	    0x7f04045a, 
    	  };

    /**
     * All twelve entries start with 0x0101, so none of them matches an Attr field.
     */
    public static int[] styleableArrK = new int[] {
    	    0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 
    	    0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 
    	    0x01010512, 0x01010513, 
    	  };

    public static int[] styleableArrX = new int[] {
    	    0x010101a5, 0x01010514, 
    	  };
  }
}
