package xml.dtd;

import xml.event.j_2;

/**
 * Extends j_2 with access to a base URI string.
 */
public interface LocatedNode extends j_2 {

    String getBaseURI();

}
