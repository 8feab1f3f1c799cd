package xml.dtd;

import xml.event.d_2;

/**
 * Document type declaration: name, public and system ids, and internal subset text.
 */
public interface DocumentType extends d_2 {

    String getName();

    String getInternalSubset();

    String getPublicId();

    String getSystemId();
}
