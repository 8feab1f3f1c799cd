/*
 * Defines integer constants in named families. Most families have a base member plus variants
 * ending in 0 and 1, while the XX, XY and XZ families stop at the 0 variant. As interface fields
 * they are implicitly public, static and final, with constant values. Each class that reads one
 * therefore holds a copied number, and changing a value here means recompiling those classes.
 */
package emv4;

public interface EmvTags {
    /**
     * In this family the values rise from 344 to 887 to 2339. Nothing but the shared name prefix
     * ties the three together.
     */
    int codeX = 344;
    int codeX0 = 887;
    int codeX1 = 2339;

    int codeXB = 353;
    int codeXB0 = 1041;
    int codeXB1 = 2340;

    int codeXC = 354;
    int codeXC0 = 1057;
    int codeXC1 = 2341;

    int codeXD = 369;
    int codeXD0 = 1058;
    int codeXD1 = 2577;

    int codeXE = 385;
    int codeXE0 = 1073;
    int codeXE1 = 2593;

    int codeXF = 401;
    int codeXF0 = 1074;
    int codeXF1 = 2594;

    int codeXG = 529;
    int codeXG0 = 1089;
    int codeXG1 = 2595;

    int codeXH = 545;
    int codeXH0 = 1090;
    int codeXH1 = 2596;

    int codeXI = 546;
    int codeXI0 = 1105;
    int codeXI1 = 2609;

    int codeXJ = 547;
    int codeXJ0 = 1106;
    int codeXJ1 = 2610;

    int codeXK = 548;
    int codeXK0 = 1107;
    int codeXK1 = 2611;

    int codeXL = 549;
    int codeXL0 = 1108;
    int codeXL1 = 2612;

    int codeXM = 550;
    int codeXM0 = 1109;
    int codeXM1 = 2613;

    int codeXN = 551;
    int codeXN0 = 1121;
    int codeXN1 = 2641;

    int codeXO = 552;
    int codeXO0 = 1122;
    int codeXO1 = 2642;

    int codeXP = 553;
    int codeXP0 = 1123;
    int codeXP1 = 2643;

    int codeXQ = 554;
    int codeXQ0 = 1124;
    int codeXQ1 = 2644;

    int codeXR = 555;
    int codeXR0 = 1125;
    int codeXR1 = 2657;

    int codeXS = 593;
    int codeXS0 = 1126;
    int codeXS1 = 2658;

    int codeXT = 594;
    int codeXT0 = 1127;
    int codeXT1 = 2673;

    int codeXU = 595;
    int codeXU0 = 1128;
    int codeXU1 = 2674;

    int codeXV = 596;
    int codeXV0 = 1137;
    int codeXV1 = 2675;

    int codeXW = 597;
    int codeXW0 = 1138;
    int codeXW1 = 2676;

    /**
     * From here on, the XX, XY and XZ families have no 1 variant, so code that expects a third
     * member will find none for them.
     */
    int codeXX = 598;
    int codeXX0 = 1139;

    int codeXY = 599;
    int codeXY0 = 1140;

    int codeXZ = 600;
    int codeXZ0 = 1141;

    /**
     * The base values of the L families run from 17 up to 343, just below the X family's 344.
     */
    int codeLa = 17;
    int codeLa0 = 601;
    int codeLa1 = 1153;

    /**
     * codeLb shares the value 33 with EmvCodes.codeG, and codeLc shares 49 with EmvCodes.codeE. A
     * comparison by value alone cannot tell these apart.
     */
    int codeLb = 33;
    int codeLb0 = 602;
    int codeLb1 = 1154;

    int codeLc = 49;
    int codeLc0 = 603;
    int codeLc1 = 1155;

    int codeLd = 273;
    int codeLd0 = 604;
    int codeLd1 = 1156;

    int codeLe = 289;
    int codeLe0 = 785;
    int codeLe1 = 1169;

    int codeLf = 290;
    int codeLf0 = 801;
    int codeLf1 = 1170;

    int codeLg = 291;
    int codeLg0 = 802;
    int codeLg1 = 1171;

    int codeLh = 292;
    int codeLh0 = 803;
    int codeLh1 = 1172;

    int codeLi = 293;
    int codeLi0 = 804;
    int codeLi1 = 1173;

    int codeLj = 305;
    int codeLj0 = 817;
    int codeLj1 = 1185;

    int codeLk = 306;
    int codeLk0 = 818;
    int codeLk1 = 1186;

    int codeLl = 308;
    int codeLl0 = 833;
    int codeLl1 = 1553;

    int codeLm = 309;
    int codeLm0 = 834;
    int codeLm1 = 1569;

    int codeLn = 310;
    int codeLn0 = 835;
    int codeLn1 = 2065;

    int codeLo = 311;
    int codeLo0 = 849;
    int codeLo1 = 2081;

    int codeLp = 312;
    int codeLp0 = 865;
    int codeLp1 = 2082;

    int codeLq = 313;
    int codeLq0 = 866;
    int codeLq1 = 2083;

    int codeLr = 314;
    int codeLr0 = 867;
    int codeLr1 = 2084;

    int codeLs = 315;
    int codeLs0 = 868;
    int codeLs1 = 2085;

    int codeLt = 337;
    int codeLt0 = 869;
    int codeLt1 = 2086;

    int codeLu = 338;
    int codeLu0 = 881;
    int codeLu1 = 2087;

    int codeLv = 339;
    int codeLv0 = 882;
    int codeLv1 = 2097;

    int codeLw = 340;
    int codeLw0 = 883;
    int codeLw1 = 2113;

    int codeLx = 341;
    int codeLx0 = 884;
    int codeLx1 = 2321;

    int codeLy = 342;
    int codeLy0 = 885;
    int codeLy1 = 2337;

    int codeLz = 343;
    int codeLz0 = 886;
    int codeLz1 = 2338;
}
