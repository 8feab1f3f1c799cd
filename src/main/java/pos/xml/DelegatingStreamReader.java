package pos.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import or.d_2;
import or.l_2;
import or.m_2;

/**
 * Keeps no state of its own, so every query reads the delegate's current position. A subclass that
 * overrides next() alone still reports the delegate's event type, name and text. Related getters
 * must therefore be overridden together.
 */
public class DelegatingStreamReader implements m_2 {

    public m_2 delegate;

    public m_2 getDelegate() {
        return delegate;
    }

    /**
     * Swapping the delegate mid-document makes all later calls read the new reader's position;
     * nothing is carried over from the old one.
     */
    public void setDelegate(m_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getAttributePrefix(int index) {
        return delegate.getAttributePrefix(index);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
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
    public boolean q1() {
        return delegate.q1();
    }

    @Override
    public boolean Z(int index) {
        return delegate.Z(index);
    }

    @Override
    public boolean d() {
        return delegate.d();
    }

    @Override
    public boolean j() {
        return delegate.j();
    }

    @Override
    public boolean p() {
        return delegate.p();
    }

    @Override
    public char[] S0() {
        return delegate.S0();
    }

    @Override
    public int x0() {
        return delegate.x0();
    }

    @Override
    public String f(int index) {
        return delegate.f(index);
    }

    @Override
    public int k0() {
        return delegate.k0();
    }

    @Override
    public boolean m() {
        return delegate.m();
    }

    public DelegatingStreamReader(m_2 delegate){
        this.delegate = delegate;
    }
    /**
     * Leaves delegate null; any call before setDelegate throws NullPointerException.
     */
    public DelegatingStreamReader(){
    }
    @Override
    public int getEventType(){
        return delegate.getEventType();
    }
    @Override
    public int next() throws l_2 {
        return delegate.next();
    }
    @Override
    public void require(int type, String namespace,String localName) throws l_2 {
         delegate.require(type,namespace,localName);
    }
    @Override
    public String d0() throws l_2 {
        return delegate.d0();
    }
    @Override
    public String getText(){
        return delegate.getText();
    }
    @Override
    public int X0(){
        return delegate.X0();
    }
    @Override
    public int j1(int sourceStart, char[] target, int targetStart, int length) throws l_2 {
        return delegate.j1(sourceStart,target,targetStart,length);
    }
    @Override
    public String getEncoding(){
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
    public String m0(){
        return delegate.m0();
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
    public boolean n(){
        return delegate.n();
    }
    @Override
    public boolean g(){
        return delegate.g();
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
    public String k(){
        return delegate.k();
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
    public int nextTag() throws l_2 {
        return delegate.nextTag();
    }
    @Override
    public Object getProperty(String name){
        return delegate.getProperty(name);
    }
    @Override
    public void close() throws l_2 {
        delegate.close();
    }
    @Override
    public NamespaceContext getNamespaceContext(){
        return delegate.getNamespaceContext();
    }
    @Override
    public boolean hasNext() throws l_2 {
        return delegate.hasNext();
    }

    @Override
    public boolean E() {
        return delegate.E();
    }

    @Override
    public String F() {
        return delegate.F();
    }

    @Override
    public String U1(int index) {
        return delegate.U1(index);
    }

    @Override
    public d_2 a() {
        return delegate.a();
    }
}
