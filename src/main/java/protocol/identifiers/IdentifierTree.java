/*
 * Declares a tree of ASN.1 object identifiers as interface constants under one root arc. Each
 * constant is built from its parent plus a relative suffix, so every full value is the root
 * followed by the digits in the field name.
 */
package protocol.identifiers;

import asn1.ObjectIdentifier;

/**
 * Object identifiers derived from the root arc 0.4.0.127.0.7.
 */
public interface IdentifierTree {

    /**
     * root ID
     */
    ObjectIdentifier ROOT = new ObjectIdentifier("0.4.0.127.0.7");

    /**
     * Child arcs are appended to the parent's value. For example, ROOT_2_2_1_2 is 0.4.0.127.0.7
     * followed by 2.2.1 and then 2, giving 0.4.0.127.0.7.2.2.1.2.
     */
    ObjectIdentifier ROOT_2_2_1 = new ObjectIdentifier(ROOT, "2.2.1");
    ObjectIdentifier ROOT_2_2_1_1 = new ObjectIdentifier(ROOT_2_2_1, "1");
    ObjectIdentifier ROOT_2_2_1_2 = new ObjectIdentifier(ROOT_2_2_1, "2");


    /**
     * Each parent sits above its children because their initializers refer to it by name. Fields
     * initialize in textual order.
     */
    ObjectIdentifier ROOT_2_2_2 = new ObjectIdentifier(ROOT, "2.2.2");
    ObjectIdentifier ROOT_2_2_2_1 = new ObjectIdentifier(ROOT_2_2_2, "1");
    ObjectIdentifier ROOT_2_2_2_1_1 = new ObjectIdentifier(ROOT_2_2_2_1, "1");
    ObjectIdentifier ROOT_2_2_2_1_2 = new ObjectIdentifier(ROOT_2_2_2_1, "2");
    ObjectIdentifier ROOT_2_2_2_1_3 = new ObjectIdentifier(ROOT_2_2_2_1, "3");
    ObjectIdentifier ROOT_2_2_2_1_4 = new ObjectIdentifier(ROOT_2_2_2_1, "4");
    ObjectIdentifier ROOT_2_2_2_1_5 = new ObjectIdentifier(ROOT_2_2_2_1, "5");
    ObjectIdentifier ROOT_2_2_2_1_6 = new ObjectIdentifier(ROOT_2_2_2_1, "6");
    ObjectIdentifier ROOT_2_2_2_2 = new ObjectIdentifier(ROOT_2_2_2, "2");
    ObjectIdentifier ROOT_2_2_2_2_1 = new ObjectIdentifier(ROOT_2_2_2_2, "1");
    ObjectIdentifier ROOT_2_2_2_2_2 = new ObjectIdentifier(ROOT_2_2_2_2, "2");
    ObjectIdentifier ROOT_2_2_2_2_3 = new ObjectIdentifier(ROOT_2_2_2_2, "3");
    ObjectIdentifier ROOT_2_2_2_2_4 = new ObjectIdentifier(ROOT_2_2_2_2, "4");
    ObjectIdentifier ROOT_2_2_2_2_5 = new ObjectIdentifier(ROOT_2_2_2_2, "5");

    /**
     * A suffix can add several arcs at once, as with 2.2.3 here, not only a single digit.
     */
    ObjectIdentifier ROOT_2_2_3 = new ObjectIdentifier(ROOT, "2.2.3");
    ObjectIdentifier ROOT_2_2_3_1 = new ObjectIdentifier(ROOT_2_2_3, "1");
    ObjectIdentifier ROOT_2_2_3_1_1 = new ObjectIdentifier(ROOT_2_2_3_1, "1");
    ObjectIdentifier ROOT_2_2_3_2 = new ObjectIdentifier(ROOT_2_2_3, "2");
    ObjectIdentifier ROOT_2_2_3_2_1 = new ObjectIdentifier(ROOT_2_2_3_2, "1");

    /**
     * This arc hangs directly from ROOT, with no intermediate constant declared for 3, 3.1 or
     * 3.1.2.
     */
    ObjectIdentifier ROOT_3_1_2_1 = new ObjectIdentifier(ROOT, "3.1.2.1");
}
