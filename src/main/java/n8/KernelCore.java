package n8;

/**
 * What app.xml.XmlEventHandler.startElement is handed along with an element's names; no member of
 * it is called.
 */
public interface KernelCore {
}
