/*
 * A StAX DTD event exposing the doctype name, internal subset, and public and system ids.
 */
package xml.dtd;

import javax.xml.stream.events.DTD;

public interface DocumentType extends DTD {

    String getName();

    String getInternalSubset();

    String getPublicId();

    String getSystemId();
}
