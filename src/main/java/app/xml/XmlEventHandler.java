/*
 * Declares SAX-style callbacks for document start and end, prefix mappings and element start and
 * end, with added arguments such as a KernelCore slot, a prefix type and a NamespaceContext. It
 * also declares writeResult, which takes a SearchHost. Every method may throw SAXException.
 */
package app.xml;

import org.xml.sax.Locator;
import d8.SearchHost;

import n8.KernelCore;
import javax.xml.namespace.NamespaceContext;

import org.xml.sax.SAXException;

public interface XmlEventHandler {
  
  void startElement (String namespaceUri, String localName, String rawName, KernelCore asSlot) throws SAXException;

  void endElement (String namespaceUri, String localName, String rawName) throws SAXException;

  void setDocumentLocator (String location, Locator locator) throws SAXException;
  
  public void startDocument() throws SAXException;

  public void startPrefixMapping(String prefix, String uri, String type) throws SAXException;
  
  public void endDocument() throws SAXException;

  public void writeResult(SearchHost context) throws SAXException;
  
  public void startNamespaceElement(String namespaceUri, String localName, String rawName, NamespaceContext nsc) throws SAXException;

}
