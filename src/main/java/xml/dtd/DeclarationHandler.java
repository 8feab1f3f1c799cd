package xml.dtd;

import k40.k_2;

import or.l_2;

import xml.event.n_2;

/**
 * Takes one declaration per call; handleDeclaration may throw the checked l_2.
 */
public interface DeclarationHandler extends n_2 {

    void handleDeclaration(k_2 declaration) throws l_2;
}
