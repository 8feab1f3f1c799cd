package pos.xml;

import or.l_2;
import or.m_2;

import xml.event.n_2;

/**
 * parse returns its result; transfer passes results to a consumer and returns nothing.
 */
public interface XmlNodeProcessor {
    XmlNodeProcessor copy();

    n_2 parse(m_2 reader) throws l_2;

    void transfer(m_2 reader, XmlEventConsumer consumer) throws l_2;
}
