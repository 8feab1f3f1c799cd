package xml.dtd;

import javax.xml.stream.events.NotationDeclaration;

/**
 * Extends NotationDeclaration with access to a base URI string.
 */
public interface LocatedNode extends NotationDeclaration {

    String getBaseURI();

}
