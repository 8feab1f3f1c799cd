package pos.xml;

import or.l_2;

import xml.event.n_2;

/**
 * accept declares the same exception as transfer, so a consumer can throw it to stop a transfer.
 */
public interface XmlEventConsumer {
    void accept(n_2 xmlEvent) throws l_2;
}
