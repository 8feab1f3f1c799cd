/*
 * Wraps an XMLStreamReader and passes every call straight to the delegate, returning its results
 * and exceptions unchanged. The wrapper holds no cursor or buffer, so position, current event and
 * text all live in the delegate; swapping it with setDelegate mid-parse makes later calls read the
 * new reader's state.
 */
package pos.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class DelegatingStreamReader implements XMLStreamReader {

    /**
     * Null when the no-arg constructor is used, and every method dereferences it without a check,
     * so set it before the first call.
     */
    public XMLStreamReader delegate;

    public XMLStreamReader getDelegate() {
        return delegate;
    }

    public void setDelegate(XMLStreamReader delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getAttributePrefix(int index) {
        return delegate.getAttributePrefix(index);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        // Per StAX, a null namespace matches the attribute by local name alone.
        return delegate.getAttributeValue(namespace, name);
    }

    @Override
    public String getNamespacePrefix(int index) {
        return delegate.getNamespacePrefix(index);
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return delegate.getNamespaceURI(prefix);
    }

    @Override
    public boolean isStartElement() {
        return delegate.isStartElement();
    }

    /**
     * False for an attribute that was defaulted from the DTD rather than written in the document.
     */
    @Override
    public boolean isAttributeSpecified(int index) {
        return delegate.isAttributeSpecified(index);
    }

    @Override
    public boolean isEndElement() {
        return delegate.isEndElement();
    }

    @Override
    public boolean isCharacters() {
        return delegate.isCharacters();
    }

    @Override
    public boolean isWhiteSpace() {
        return delegate.isWhiteSpace();
    }

    @Override
    public char[] getTextCharacters() {
        // The returned array may be the reader's internal buffer; only the range from getTextStart
        // for getTextLength is the current text, and it can change after next.
        return delegate.getTextCharacters();
    }

    @Override
    public int getNamespaceCount() {
        return delegate.getNamespaceCount();
    }

    @Override
    public String getAttributeLocalName(int index) {
        return delegate.getAttributeLocalName(index);
    }

    @Override
    public int getTextStart() {
        return delegate.getTextStart();
    }

    @Override
    public boolean hasText() {
        return delegate.hasText();
    }

    public DelegatingStreamReader(XMLStreamReader delegate){
        this.delegate = delegate;
    }
    public DelegatingStreamReader(){
    }
    @Override
    public int getEventType(){
        return delegate.getEventType();
    }
    @Override
    public int next() throws XMLStreamException {
        // Advances the delegate's cursor and returns the new event type constant.
        return delegate.next();
    }
    @Override
    public void require(int type, String namespace,String localName) throws XMLStreamException {
         // Throws XMLStreamException if the current event does not match the given type, namespace
         // and local name; a null namespace or name skips that check.
         delegate.require(type,namespace,localName);
    }
    @Override
    public String getElementText() throws XMLStreamException {
        // Valid only on START_ELEMENT; reads text-only content and leaves the cursor on the
        // matching END_ELEMENT.
        return delegate.getElementText();
    }
    @Override
    public String getText(){
        return delegate.getText();
    }
    @Override
    public int getTextLength(){
        return delegate.getTextLength();
    }
    @Override
    public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length) throws XMLStreamException {
        // Copies up to length characters, starting at sourceStart, into target and returns the
        // number copied, for example 5 when only 5 remain.
        return delegate.getTextCharacters(sourceStart,target,targetStart,length);
    }
    @Override
    public String getEncoding(){
        // Encoding of the input as detected or given, while getCharacterEncodingScheme returns the
        // one declared in the XML declaration.
        return delegate.getEncoding();
    }
    @Override
    public QName getName(){
        return delegate.getName();
    }
    @Override
    public String getLocalName(){
        return delegate.getLocalName();
    }
    @Override
    public String getNamespaceURI(){
        return delegate.getNamespaceURI();
    }
    @Override
    public String getCharacterEncodingScheme(){
        return delegate.getCharacterEncodingScheme();
    }
    @Override
    public String getPrefix(){
        return delegate.getPrefix();
    }
    @Override
    public String getVersion(){
        return delegate.getVersion();
    }
    @Override
    public boolean isStandalone(){
        return delegate.isStandalone();
    }
    @Override
    public boolean standaloneSet(){
        return delegate.standaloneSet();
    }
    @Override
    public int getAttributeCount(){
        return delegate.getAttributeCount();
    }
    @Override
    public QName getAttributeName(int index){
        return delegate.getAttributeName(index);
    }
    @Override
    public String getAttributeNamespace(int index){
        return delegate.getAttributeNamespace(index);
    }
    @Override
    public String getPITarget(){
        return delegate.getPITarget();
    }
    @Override
    public String getAttributeType(int index){
        return delegate.getAttributeType(index);
    }
    @Override
    public String getAttributeValue(int index){
        return delegate.getAttributeValue(index);
    }

    @Override
    public int nextTag() throws XMLStreamException {
        // Skips whitespace, comments and processing instructions to the next START_ELEMENT or
        // END_ELEMENT, and throws on any other content.
        return delegate.nextTag();
    }
    @Override
    public Object getProperty(String name){
        return delegate.getProperty(name);
    }
    @Override
    public void close() throws XMLStreamException {
        // Frees the delegate's resources; per StAX the underlying input source is not closed.
        delegate.close();
    }
    @Override
    public NamespaceContext getNamespaceContext(){
        return delegate.getNamespaceContext();
    }
    @Override
    public boolean hasNext() throws XMLStreamException {
        // Unlike the event reader's hasNext, this one may throw XMLStreamException.
        return delegate.hasNext();
    }

    @Override
    public boolean hasName() {
        return delegate.hasName();
    }

    @Override
    public String getPIData() {
        return delegate.getPIData();
    }

    @Override
    public String getNamespaceURI(int index) {
        return delegate.getNamespaceURI(index);
    }

    @Override
    public Location getLocation() {
        return delegate.getLocation();
    }
}
